// Stand-in for Minecraft's AbstractTexture (class_1044).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_1044 {
    private final GpuTexture texture;

    public class_1044(GpuTexture texture) {
        this.texture = texture;
    }

    /** getGlTexture */
    public GpuTexture method_68004() {
        // Returns null when unset; Minecraft throws IllegalStateException instead.
        return texture;
    }
}
