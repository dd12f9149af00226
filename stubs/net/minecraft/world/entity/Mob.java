/* Stand-in for Minecraft 1.20.1's Mob (net.minecraft.world.entity.Mob): a plain living entity the hosts place. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {

    public Mob(Level level, String name, float width, float height, double maxHealth) {
        super(level, name, width, height, maxHealth);
    }
}
