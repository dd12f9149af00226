/* Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): block to section coordinates. */
package net.minecraft;

public final class class_4076 {
    private class_4076() {}

    public static int method_42615(double coord) { return class_3532.method_15357(coord) >> 4; }
    public static int method_18675(int coord) { return coord >> 4; }
}
