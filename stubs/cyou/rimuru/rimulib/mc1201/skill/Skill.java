/* Stand-in for the maker's library skill (cyou.rimuru.rimulib.mc1201.skill.Skill): one shared instance per skill. */
package cyou.rimuru.rimulib.mc1201.skill;

public final class Skill {

    private final String id;

    public Skill(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
