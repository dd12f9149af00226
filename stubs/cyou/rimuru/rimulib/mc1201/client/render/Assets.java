/* Stand-in for the maker's library (rimulib, Forge): reads assets/<ns>/<path> from the classpath. */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.io.IOException;
import java.io.InputStream;

public final class Assets {
    private Assets() {
    }

    /** The resource stream, or null when it is missing. */
    public static InputStream open(String namespace, String path) throws IOException {
        return Assets.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path);
    }
}
