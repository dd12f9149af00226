/* Stand-in for Forge's first-person hand render event (net.minecraftforge.client.event.RenderHandEvent): view-space pose. */
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also carries partial tick, buffers, light and swing progress.
 */
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack poseStack;
    private final ItemStack stack;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, ItemStack stack) {
        this.hand = hand;
        this.poseStack = poseStack;
        this.stack = stack;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
