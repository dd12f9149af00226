/*
 * Stand-in for the maker's library (rimulib, Forge): effect textures as real GL textures. request
 * loads the PNG assets/<ns>/<path> once; data creates or rewrites a named RGBA32F texture.
 */
package cyou.rimuru.rimulib.mc1201.client.render;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public final class FxTextures {
    private static final Map<String, Integer> textures = new HashMap<>();

    private FxTextures() {
    }

    /** Loads the texture "ns:path" if it is not loaded yet; a missing file is reported. */
    public static void request(String id) {
        if (textures.containsKey(id)) return;
        String[] parts = id.split(":", 2);
        try (InputStream in = Assets.open(parts[0], parts[1])) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image == null) {
                EffectProblems.report(parts[0], "texture " + id, "missing");
                return;
            }
            int w = image.getWidth(), h = image.getHeight();
            ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = image.getRGB(x, y);
                    pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                }
            }
            pixels.flip();
            int tex = create(GL11.GL_LINEAR);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
            textures.put(id, tex);
        } catch (Exception e) {
            EffectProblems.report(parts[0], "texture " + id, String.valueOf(e));
        }
    }

    /** Creates or updates the named w x h RGBA32F texture from rgba and returns its GL id. */
    public static int data(String name, int w, int h, float[] rgba) {
        FloatBuffer buf = BufferUtils.createFloatBuffer(w * h * 4);
        buf.put(rgba, 0, w * h * 4).flip();
        int prev = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        Integer tex = textures.get(name);
        if (tex == null) {
            tex = create(GL11.GL_NEAREST);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, w, h, 0, GL11.GL_RGBA, GL11.GL_FLOAT, buf);
            textures.put(name, tex);
        } else {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h, GL11.GL_RGBA, GL11.GL_FLOAT, buf);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, prev);
        return tex;
    }

    private static int create(int filter) {
        int tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        return tex;
    }
}
