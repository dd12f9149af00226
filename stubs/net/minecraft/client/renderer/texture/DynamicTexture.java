/* Stand-in for Minecraft's dynamic texture (net.minecraft.client.renderer.texture.DynamicTexture). */
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(int w, int h, int argb) {
        super(w, h, argb, false);
    }
}
