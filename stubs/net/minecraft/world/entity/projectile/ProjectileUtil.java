/* Stand-in for Minecraft 1.20.1's ProjectileUtil (net.minecraft.world.entity.projectile.ProjectileUtil): the entity ray pick. */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {

    private ProjectileUtil() {
    }

    /** getEntityHitResult: the nearest entity in the box whose bounds the segment crosses, nearer than maxDistSqr */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box,
                                           Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
            // Uses the bare box; Minecraft inflates it by the entity's pick radius.
            AABB bounds = e.m_20191_();
            if (bounds.m_82390_(start)) {
                if (best >= 0.0) {
                    found = e;
                    at = start;
                    best = 0.0;
                }
                continue;
            }
            Optional<Vec3> hit = bounds.m_82371_(start, end);
            if (hit.isPresent()) {
                double d = start.m_82557_(hit.get());
                if (d < best) {
                    found = e;
                    at = hit.get();
                    best = d;
                }
            }
        }
        // The result carries only the hit point; Minecraft's also carries the entity hit.
        return found == null ? null : new EntityHitResult(at);
    }
}
