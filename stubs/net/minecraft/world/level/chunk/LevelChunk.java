/* Stand-in for Minecraft 1.20.1's LevelChunk (net.minecraft.world.level.chunk.LevelChunk): a base column plus changed blocks. */
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {

    private final Level level;
    private final ChunkPos pos;
    private final BlockState[] column;
    private final Map<Integer, BlockState> changed = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos, BlockState[] column) {
        this.level = level;
        this.pos = pos;
        this.column = column;
    }

    /** getLevel */
    public Level m_62953_() {
        return level;
    }

    private int index(BlockPos p) {
        return ((p.m_123342_() - level.m_141937_()) << 8) | ((p.m_123341_() & 15) << 4) | (p.m_123343_() & 15);
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos p) {
        int dy = p.m_123342_() - level.m_141937_();
        if (dy < 0 || dy >= level.m_151558_() - level.m_141937_()) {
            return Blocks.AIR;
        }
        BlockState s = changed.get(index(p));
        if (s == null) {
            // All x and z share this base column, unlike Minecraft chunks, where each column holds
            // its own blocks.
            s = dy < column.length && column[dy] != null ? column[dy] : Blocks.AIR;
        }
        return s;
    }

    /** setBlockState: returns the old state */
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moved) {
        // Returns the old state even when unchanged and ignores moved; Minecraft returns null
        // there.
        BlockState old = m_8055_(p);
        changed.put(index(p), state);
        return old;
    }

    /** getHeight(type, x, z): y of the top solid or fluid block of the column (local x, z), minY - 1 when none */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
            BlockState s = m_8055_(p.m_122178_(pos.f_45578_ * 16 + x, y, pos.f_45579_ * 16 + z));
            if (s.m_280555_() || !s.m_60819_().m_76178_()) {
                return y;
            }
        }
        return level.m_141937_() - 1;
    }
}
