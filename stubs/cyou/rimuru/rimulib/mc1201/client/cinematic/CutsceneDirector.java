/*
 * Stand-in for the maker's library (rimulib, Forge): plays cutscenes. Filming is a client setting,
 * off unless enabled: own casts, and others' when asked or when filmOthers is set.
 */
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import java.util.ArrayList;
import java.util.List;

public final class CutsceneDirector {
    /** The player's settings: film casts (own ones; others' too when filmOthers is set). */
    public static boolean enabled, filmOthers;
    private static final List<Cutscene> playing = new ArrayList<>();

    private CutsceneDirector() {
    }

    public static boolean films(boolean ownCast, boolean others) {
        return enabled && (ownCast || others || filmOthers);
    }

    public static void play(Cutscene cutscene) {
        playing.add(cutscene);
    }

    /** Blend weight 0..1 of the cutscene filming this subject; ended cutscenes are dropped. */
    public static float weight(Subject subject) {
        float w = 0f;
        for (Cutscene c : List.copyOf(playing)) {
            double v = c.weight.getAsDouble();
            if (v < 0) {
                playing.remove(c);
            } else if (c.subject == subject) {
                w = Math.max(w, (float) Math.min(1.0, Math.max(0.0, v)));
            }
        }
        return w;
    }

    public static boolean active() {
        for (Cutscene c : List.copyOf(playing)) {
            if (weight(c.subject) > 0f) {
                return true;
            }
        }
        return false;
    }

    public static void clear() {
        playing.clear();
    }
}
