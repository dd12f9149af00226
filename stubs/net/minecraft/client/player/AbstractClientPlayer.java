/* Stand-in for Minecraft's client-side player (net.minecraft.client.player.AbstractClientPlayer), with the entity gravity attribute Forge adds. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
        addAttribute(ForgeMod.ENTITY_GRAVITY.get());
    }
}
