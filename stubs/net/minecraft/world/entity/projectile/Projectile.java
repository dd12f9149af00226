/* Stand-in for Minecraft 1.20.1's Projectile (net.minecraft.world.entity.projectile.Projectile). */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {

    /**
     * Every projectile gets a 0.25 box here; Minecraft sizes each type separately.
     */
    protected Projectile(Level level, String name) {
        super(level, name, 0.25F, 0.25F);
    }
}
