// Stand-in for Minecraft's LightmapTextureManager (class_765): the 16x16 lightmap as a GL texture
// (blank placeholder: full light).
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_765 {
    private final GpuTextureView view = new GpuTextureView(class_10868.blank(16, 16, 0xFFFFFFFF));

    /** getGlTextureView */
    public GpuTextureView method_71650() {
        return view;
    }
}
