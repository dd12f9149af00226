// Stand-in for Minecraft's ClientChunkManager (class_631): the client world's loaded chunks.
package net.minecraft;

public class class_631 {
    private final class_638 world;

    public class_631(class_638 world) {
        this.world = world;
    }

    /** getChunk: the loaded chunk, or null (never creates one here). */
    public class_2818 method_2857(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return world.loadedChunk(chunkX, chunkZ);
    }
}
