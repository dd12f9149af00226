/* Stand-in for Minecraft 1.20.1's BlockHitResult (net.minecraft.world.phys.BlockHitResult). */
package net.minecraft.world.phys;

/**
 * Keeps no block position or face.
 */
public class BlockHitResult extends HitResult {

    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
