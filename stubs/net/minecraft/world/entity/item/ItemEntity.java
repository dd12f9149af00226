/* Stand-in for Minecraft 1.20.1's ItemEntity (net.minecraft.world.entity.item.ItemEntity). */
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    /**
     * Holds no item stack, unlike Minecraft's item entity.
     */
    public ItemEntity(Level level) {
        super(level, "item", 0.25F, 0.25F);
    }
}
