/* Stand-in for the maker's library rimulib: a skill, one shared instance per kind, with its id. */
package cyou.rimuru.rimulib.skill;

import net.minecraft.class_2960;

public final class Skill {
    private final class_2960 id;

    public Skill(class_2960 id) { this.id = id; }

    public class_2960 id() { return id; }
}
