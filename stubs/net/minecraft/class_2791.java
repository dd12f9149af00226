/* Stand-in for Minecraft's Chunk (intermediary class_2791): a 16x16 column of its world's blocks. */
package net.minecraft;

public class class_2791 {
    protected final class_1937 world;
    public final int chunkX, chunkZ;

    public class_2791(class_1937 world, int chunkX, int chunkZ) {
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public class_2680 method_8320(class_2338 pos) { return world.method_8320(pos); }

    /** getTopYInclusive: the world is 384 blocks high from its bottom. */
    public int method_31600() { return world.method_31607() + 383; }

    /** sampleHeightmap: Y of the highest block that is not air in the column. */
    public int method_12005(class_2902.class_2903 type, int localX, int localZ) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int x = chunkX * 16 + localX, z = chunkZ * 16 + localZ;
        for (int y = method_31600(); y >= world.method_31607(); y--) {
            if (!method_8320(cursor.method_10103(x, y, z)).method_26215()) return y;
        }
        return world.method_31607() - 1;
    }
}
