// Stand-in for Minecraft's Sprite (class_1058): a cell of the block atlas, 16 cells a row.
package net.minecraft;

public class class_1058 {
    private static final float CELL = 1.0F / 16.0F;
    private final float u0, v0;

    public class_1058(int index) {
        u0 = index % 16 * CELL;
        v0 = index / 16 * CELL;
    }

    /** getMinU */
    public float method_4594() { return u0; }
    /** getMaxU */
    public float method_4577() { return u0 + CELL; }
    /** getMinV */
    public float method_4593() { return v0; }
    /** getMaxV */
    public float method_4575() { return v0 + CELL; }
}
