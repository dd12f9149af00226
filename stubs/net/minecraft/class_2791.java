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
}
