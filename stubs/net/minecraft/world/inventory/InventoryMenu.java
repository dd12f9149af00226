/* Stand-in for Minecraft's inventory menu (net.minecraft.world.inventory.InventoryMenu): only the block atlas id. */
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    /** BLOCK_ATLAS */
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
