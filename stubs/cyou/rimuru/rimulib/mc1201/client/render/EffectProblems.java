/* Stand-in for the maker's library (rimulib, Forge): collects effect problems shown to the user. */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.ArrayList;
import java.util.List;

public final class EffectProblems {
    public static final List<String> reported = new ArrayList<>();

    private EffectProblems() {
    }

    public static void report(String modId, String what, String message) {
        String line = modId + ": " + what + ": " + message;
        reported.add(line);
        System.err.println("[effect problem] " + line);
    }
}
