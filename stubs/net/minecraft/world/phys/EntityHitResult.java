/* Stand-in for Minecraft 1.20.1's EntityHitResult (net.minecraft.world.phys.EntityHitResult). */
package net.minecraft.world.phys;

/**
 * Holds no entity, unlike Minecraft's.
 */
public class EntityHitResult extends HitResult {

    public EntityHitResult(Vec3 location) {
        super(location);
    }

    @Override
    public Type m_6662_() {
        return Type.ENTITY;
    }
}
