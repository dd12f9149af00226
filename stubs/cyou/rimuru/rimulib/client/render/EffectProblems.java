// Stand-in for the maker's library (rimulib, Fabric): reports effects that were switched off (logs
// them).
package cyou.rimuru.rimulib.client.render;

import org.slf4j.LoggerFactory;

public final class EffectProblems {
    private EffectProblems() {
    }

    public static void report(String namespace, String subject, String message) {
        LoggerFactory.getLogger("rimulib").warn("{} disabled {}: {}", namespace, subject, message);
    }
}
