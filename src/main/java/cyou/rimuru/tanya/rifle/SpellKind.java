/*
 * The skills the rifle casts.
 */
package cyou.rimuru.tanya.rifle;

import cyou.rimuru.rimulib.skill.Skill;

import net.minecraft.class_2960;

/**
 * Holds the one shared Skill instance the rifle casts, keyed by the tanya_demo explosion_formula
 * id.
 */
public final class SpellKind {

    public static final Skill EXPLOSION_FORMULA = new Skill(class_2960.method_60655("tanya_demo", "explosion_formula"));

    private SpellKind() {}
}
