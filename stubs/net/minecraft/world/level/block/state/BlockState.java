/* Stand-in for Minecraft 1.20.1's BlockState (net.minecraft.world.level.block.state.BlockState): solid, fluid or air. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.FluidState;

public class BlockState {

    private final String name;
    private final boolean solid;
    private final FluidState fluid;

    public BlockState(String name, boolean solid, boolean fluid) {
        this.name = name;
        this.solid = solid;
        this.fluid = fluid ? new FluidState(false) : FluidState.EMPTY;
    }

    /** isSolid (1.20 legacy solid flag) */
    public boolean m_280555_() {
        return solid;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluid;
    }

    /** isAir */
    public boolean m_60795_() {
        // Every non-solid, fluid-free state counts as air here; in Minecraft only air blocks do.
        return !solid && fluid.m_76178_();
    }

    @Override
    public String toString() {
        return name;
    }
}
