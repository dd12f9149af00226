/* Stand-in for Minecraft 1.20.1's Abilities (net.minecraft.world.entity.player.Abilities). */
package net.minecraft.world.entity.player;

public class Abilities {

    public boolean f_35934_; // invulnerable
    public boolean f_35935_; // flying
}
