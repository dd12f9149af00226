/* Stand-in for Minecraft's client-side player (net.minecraft.client.player.AbstractClientPlayer). */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Built from a name, not a GameProfile.
 */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
