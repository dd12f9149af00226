/* Stand-in for Minecraft 1.20.1's ServerChunkCache (net.minecraft.server.level.ServerChunkCache). */
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

/**
 * Holds only the chunk map, unlike Minecraft's.
 */
public class ServerChunkCache extends ChunkSource {

    public final ChunkMap f_8325_; // chunkMap

    public ServerChunkCache(ServerLevel level) {
        super(level);
        this.f_8325_ = new ChunkMap(level);
    }
}
