/* Stand-in for Minecraft 1.20.1's FluidState (net.minecraft.world.level.material.FluidState). */
package net.minecraft.world.level.material;

public class FluidState {

    public static final FluidState EMPTY = new FluidState(true);

    private final boolean empty;

    /**
     * Emptiness is flagged, not fluid-derived.
     */
    public FluidState(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return empty;
    }
}
