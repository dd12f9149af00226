// Stand-in for the maker's library (rimulib, Fabric): the shader lookup; "ns:name" is the
// fragment source assets/ns/shaders/fx/name.fsh.
package cyou.rimuru.rimulib.client.render;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ShaderProgram {
    private ShaderProgram() {
    }

    public static String readSource(String id) throws IOException {
        int colon = id.indexOf(':');
        String path = "shaders/fx/" + id.substring(colon + 1) + ".fsh";
        try (InputStream in = Assets.open(id.substring(0, colon), path)) {
            if (in == null) {
                throw new IOException("missing shader " + id);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
