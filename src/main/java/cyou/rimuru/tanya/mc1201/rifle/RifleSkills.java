/*
 * The skills the rifle casts, one shared instance each (compared by identity).
 */
package cyou.rimuru.tanya.mc1201.rifle;

import cyou.rimuru.rimulib.mc1201.skill.Skill;

public final class RifleSkills {

    public static final Skill EXPLOSION_FORMULA = new Skill("tanya_demo:explosion_formula");

    private RifleSkills() {
    }
}
