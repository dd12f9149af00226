/* Stand-in for Minecraft 1.20.1's Item (net.minecraft.world.item.Item), SRG member names: the use hooks an item overrides. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {

    public Item(Properties properties) {
    }

    /** use: passes by default */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** getUseDuration */
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    /** releaseUsing: called with the ticks left when the user lets go */
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
    }

    public static class Properties {

        /** stacksTo */
        public Properties m_41487_(int max) {
            return this;
        }
    }
}
