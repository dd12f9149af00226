// Stand-in for the maker's library (rimulib, Fabric): collects effects that were switched off,
// for the player's problem list, and logs them.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public final class EffectProblems {
    private static final List<String> problems = new ArrayList<>();

    private EffectProblems() {
    }

    public static void report(String namespace, String subject, String message) {
        problems.add(namespace + ": " + subject + ": " + message);
        LoggerFactory.getLogger("rimulib").warn("{} disabled {}: {}", namespace, subject, message);
    }

    public static List<String> problems() {
        return problems;
    }
}
