/* Stand-in for Minecraft 1.20.1's Blocks (net.minecraft.world.level.block.Blocks): the few states the hosts build worlds from. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {

    public static final BlockState AIR = new BlockState("air", false, false);
    public static final BlockState STONE = new BlockState("stone", true, false);
    public static final BlockState WATER = new BlockState("water", false, true);

    private Blocks() {
    }
}
