/* Stand-in for Minecraft 1.20.1's ChunkSource (net.minecraft.world.level.chunk.ChunkSource): looks up loaded chunks. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public abstract class ChunkSource {

    protected final Level level;

    protected ChunkSource(Level level) {
        this.level = level;
    }

    /** getChunkNow: the loaded chunk or null */
    public LevelChunk m_7131_(int cx, int cz) {
        return level.chunkAt(cx, cz);
    }
}
