/* Stand-in for Minecraft's game renderer (net.minecraft.client.renderer.GameRenderer): camera and lightmap. */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera camera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    /** getMainCamera */
    public Camera m_109153_() {
        return camera;
    }

    /** lightTexture */
    public LightTexture m_109154_() {
        return lightTexture;
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }
}
