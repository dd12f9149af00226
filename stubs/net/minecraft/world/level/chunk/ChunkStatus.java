/* Stand-in for Minecraft's chunk generation status (net.minecraft.world.level.chunk.ChunkStatus): only FULL. */
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}
