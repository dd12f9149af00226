/*
 * Damage helpers of the shot spells: the living targets within a radius, dealing damage credited to
 * the caster, and whether an entity can take damage at all.
 */
package cyou.rimuru.tanya.shot;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ShotDamage {

    private ShotDamage() {}

    /** Living, non-spectating entities whose position is within {@code radius} of {@code center}; a fresh list. */
    public static List<class_1309> inRadius(class_3218 world, class_243 center, double radius) {
        return world.method_8390(class_1309.class, class_238.method_30048(center, radius * 2.0, radius * 2.0, radius * 2.0),
                e -> e.method_5805() && !e.method_7325() && e.method_73189().method_1025(center) <= radius * radius);
    }

    /** Deals {@code amount} to {@code victim}, as the caster's attack when there is a caster. */
    public static void apply(class_3218 world, class_1309 victim, class_3222 caster, float amount) {
        victim.method_64397(world, caster == null ? world.method_48963().method_48830()
                : world.method_48963().method_48802(caster), amount);
    }

    /** False for invulnerable entities and players with invulnerable abilities (creative). */
    public static boolean isDamageable(class_1309 victim) {
        return !victim.method_5655() && !(victim instanceof class_1657 player && player.method_31549().field_7480);
    }
}
