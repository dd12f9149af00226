/* Stand-in for Minecraft's client chunk cache (net.minecraft.client.multiplayer.ClientChunkCache). */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache extends ChunkSource {
    public ClientChunkCache(Level level) {
        super(level);
    }

    /** getChunk: the loaded chunk or null; the client never loads or generates one */
    public LevelChunk m_7587_(int cx, int cz, ChunkStatus status, boolean load) {
        return level.chunkAt(cx, cz);
    }
}
