// Stand-in for the maker's library (rimulib, Fabric): opens a mod resource, assets/<ns>/<path>,
// from the classpath.
package cyou.rimuru.rimulib.client.render;

import java.io.IOException;
import java.io.InputStream;

public final class Assets {
    private Assets() {
    }

    /** The resource, or null when it does not exist. */
    public static InputStream open(String namespace, String path) throws IOException {
        return Assets.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/" + path);
    }
}
