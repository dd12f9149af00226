// Stand-in for Minecraft's ColorHelper (class_9848).
package net.minecraft;

public final class class_9848 {
    private class_9848() {
    }

    /** withAlpha */
    public static int method_61330(int alpha, int rgb) {
        return alpha << 24 | rgb & 0xFFFFFF;
    }
}
