/* Stand-in for Minecraft 1.20.1's FallingBlockEntity (net.minecraft.world.entity.item.FallingBlockEntity). */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FallingBlockEntity extends Entity {

    /**
     * Carries no block state, unlike Minecraft's falling block.
     */
    public FallingBlockEntity(Level level) {
        super(level, "falling_block", 0.98F, 0.98F);
    }
}
