// Stand-in for the maker's library (rimulib, Fabric): textures for effects, by id. request
// loads assets/ns/path (a PNG) into a GL texture; data makes or updates a named RGBA32F texture.
package cyou.rimuru.rimulib.client.render;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class FxTextures {
    private static final Map<String, Integer> textures = new HashMap<>();
    private static final Map<String, int[]> sizes = new HashMap<>();

    private FxTextures() {
    }

    public static void request(String id) {
        get(id);
    }

    /** GL id of a requested texture, loading it on first use; 0 when it cannot be read. */
    public static int get(String id) {
        Integer known = textures.get(id);
        if (known != null) {
            return known;
        }
        int colon = id.indexOf(':');
        int texture = 0;
        try (InputStream in = Assets.open(id.substring(0, colon), id.substring(colon + 1))) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image != null) {
                ByteBuffer pixels = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * 4);
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        int argb = image.getRGB(x, y);
                        pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                    }
                }
                pixels.flip();
                int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
                texture = create();
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, image.getWidth(), image.getHeight(), 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
            }
        } catch (IOException e) {
            EffectProblems.report(id.substring(0, colon), "texture " + id, e.toString());
        }
        textures.put(id, texture);
        return texture;
    }

    public static int data(String name, int width, int height, float[] rgba) {
        FloatBuffer pixels = BufferUtils.createFloatBuffer(width * height * 4);
        pixels.put(rgba, 0, width * height * 4).flip();
        Integer known = textures.get(name);
        int[] size = sizes.get(name);
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        if (known != null && size[0] == width && size[1] == height) {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, known);
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height, GL11.GL_RGBA, GL11.GL_FLOAT, pixels);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
            return known;
        }
        int texture = known != null ? known : create();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, width, height, 0, GL11.GL_RGBA, GL11.GL_FLOAT, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        textures.put(name, texture);
        sizes.put(name, new int[]{width, height});
        return texture;
    }

    /** A new texture with nearest filtering, left bound. */
    private static int create() {
        int texture = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        return texture;
    }
}
