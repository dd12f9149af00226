/* Terrain surface heights read straight from a loaded chunk. */
package cyou.rimuru.tanya.mc1201.shot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ChunkHeights {
    private ChunkHeights() {
    }

    /**
     * The first free Y above the highest solid or fluid block of the column at world (x, z) inside
     * the chunk, scanning down to minY; Integer.MIN_VALUE when the column has none.
     */
    public static int columnHeight(LevelChunk chunk, int worldX, int worldZ, int minY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = chunk.m_62953_().m_151558_() - 1; y >= minY; y--) {
            BlockState state = chunk.m_8055_(pos.m_122178_(worldX, y, worldZ));
            if (state.m_280555_() || !state.m_60819_().m_76178_()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }
}
