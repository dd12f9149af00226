/* Stand-in for Minecraft's MathHelper (intermediary class_3532). */
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
}
