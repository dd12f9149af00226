/* Stand-in for Minecraft 1.20.1's DamageSource (net.minecraft.world.damagesource.DamageSource): a kind and who caused it. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {

    private final String kind;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(String kind, Entity direct, Entity causing) {
        this.kind = kind;
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity: the one credited */
    public Entity m_7639_() {
        return causing;
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return direct;
    }

    @Override
    public String toString() {
        return kind;
    }
}
