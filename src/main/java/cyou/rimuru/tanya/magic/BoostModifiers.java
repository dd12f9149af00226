/*
 * Ids of the attribute modifiers that a gravity boost puts on a player's gravity attribute: the
 * sprint boost (afterimage, vertical damping) and the jump boost (slow descent).
 */
package cyou.rimuru.tanya.magic;

import net.minecraft.class_2960;

/** Gravity-attribute modifier ids of the boosts. */
public final class BoostModifiers {
    public static final class_2960 SPRINT_BOOST = class_2960.method_60655("tanya_demo", "sprint_boost");
    public static final class_2960 JUMP_BOOST = class_2960.method_60655("tanya_demo", "jump_boost");

    private BoostModifiers() {
    }
}
