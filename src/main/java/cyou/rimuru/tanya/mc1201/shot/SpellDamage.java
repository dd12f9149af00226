/*
 * Damage for shots: who is inside a blast sphere, whether an entity may take damage, and the hurt itself, credited
 * to the shooter as an explosion.
 */
package cyou.rimuru.tanya.mc1201.shot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SpellDamage {

    private SpellDamage() {
    }

    /** Living, non-spectator entities whose position lies within {@code radius} of {@code center} (a copy). */
    public static List<LivingEntity> livingWithin(ServerLevel level, Vec3 center, double radius) {
        AABB box = AABB.m_165882_(center, radius * 2.0, radius * 2.0, radius * 2.0);
        return new ArrayList<>(level.m_6443_(LivingEntity.class, box, e -> e.m_6084_() && !e.m_5833_()
                && e.m_20182_().m_82557_(center) <= radius * radius));
    }

    public static void hurt(ServerLevel level, LivingEntity victim, ServerPlayer attacker, float amount) {
        victim.m_6469_(level.m_269111_().m_269036_(attacker, attacker), amount);
    }

    /** False for invulnerable entities and players with the invulnerable ability (creative). */
    public static boolean canBeHurt(LivingEntity victim) {
        return !victim.m_20147_() && !(victim instanceof Player player && player.m_150110_().f_35934_);
    }
}
