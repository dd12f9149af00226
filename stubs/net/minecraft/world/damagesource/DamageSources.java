/* Stand-in for Minecraft 1.20.1's DamageSources (net.minecraft.world.damagesource.DamageSources): the factory the mod uses. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {

    /** explosion(direct, causing) */
    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource();
    }
}
