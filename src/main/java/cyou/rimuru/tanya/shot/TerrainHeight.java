/*
 * Surface height of one block column of a chunk: the Y above the first solid or fluid block found
 * walking down from the chunk's top, as the server's ground search decides it.
 */
package cyou.rimuru.tanya.shot;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;

/** Column heights read from chunk blocks. */
public final class TerrainHeight {
    private TerrainHeight() {
    }

    /** The surface Y of that column, or Integer.MIN_VALUE when it holds no solid or fluid block. */
    public static int sample(class_2791 chunk, int blockX, int blockZ, int bottomY) {
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int y = chunk.method_31600(); y >= bottomY; y--) {
            class_2680 state = chunk.method_8320(cursor.method_10103(blockX, y, blockZ));
            if (state.method_51366() || !state.method_26227().method_15769()) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }
}
