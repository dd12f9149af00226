/* Stand-in for the maker's library (rimulib, Forge): GLSL sources of "ns:name" from assets/ns/shaders/fx/name.fsh. */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ShaderProgram {
    private ShaderProgram() {
    }

    public static String readSource(String id) throws IOException {
        String[] parts = id.split(":", 2);
        try (InputStream in = Assets.open(parts[0], "shaders/fx/" + parts[1] + ".fsh")) {
            if (in == null) throw new IOException("missing shader " + id);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
