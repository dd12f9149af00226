/* Stand-in for Minecraft 1.20.1's ClipContext (net.minecraft.world.level.ClipContext): a ray and what stops it. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {

    public enum Block { COLLIDER }

    public enum Fluid { NONE, ANY }

    private final Vec3 from;
    private final Vec3 to;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.fluid = fluid;
    }

    public Vec3 from() {
        return from;
    }

    public Vec3 to() {
        return to;
    }

    /** Whether this block state stops the ray: a solid block, or a fluid unless fluids are ignored. */
    boolean stops(BlockState state) {
        return state.m_280555_() || fluid != Fluid.NONE && !state.m_60819_().m_76178_();
    }
}
