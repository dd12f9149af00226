/* Stand-in for Minecraft's ServerChunkManager (intermediary class_3215). */
package net.minecraft;

public class class_3215 {
    private final class_1937 world;

    public class_3215(class_1937 world) { this.world = world; }

    /** getWorldChunk: the loaded chunk, or null when it is not loaded. */
    public class_2818 method_21730(int chunkX, int chunkZ) { return world.loadedChunk(chunkX, chunkZ); }
}
