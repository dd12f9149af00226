// Stand-in for the maker's library (rimulib, Fabric): plays one cutscene at a time and reports
// its weight. Filming is a client setting, off unless enabled.
package cyou.rimuru.rimulib.client.cinematic;

public final class CutsceneDirector {
    /** The player's setting: film casts. */
    public static boolean enabled;
    private static Cutscene current;

    private CutsceneDirector() {
    }

    /** Whether a cast is filmed: the player's own, or others' when asked for. */
    public static boolean films(boolean local, boolean others) {
        return enabled && (local || others);
    }

    public static void play(Cutscene cutscene) {
        current = cutscene;
    }

    public static float weight(Subject subject) {
        Cutscene playing = playing();
        return playing != null && playing.subject() == subject ? playing.weight() : 0.0F;
    }

    public static boolean active() {
        Cutscene playing = playing();
        return playing != null && playing.weight() > 0.0F;
    }

    public static void clear() {
        current = null;
    }

    private static Cutscene playing() {
        if (current != null && current.finished()) {
            current = null;
        }
        return current;
    }
}
