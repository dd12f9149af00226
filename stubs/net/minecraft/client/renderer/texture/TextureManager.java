/* Stand-in for Minecraft's texture manager (net.minecraft.client.renderer.texture.TextureManager). */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** getTexture */
    public AbstractTexture m_118506_(ResourceLocation id) {
        // An unregistered id gives null here; Minecraft would load it.
        return textures.get(id);
    }
}
