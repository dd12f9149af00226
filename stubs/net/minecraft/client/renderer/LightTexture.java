/*
 * Stand-in for Minecraft's lightmap (net.minecraft.client.renderer.LightTexture): a 16x16 real GL
 * texture. It implements the mod's accessor mixin LightTextureAccess, as the applied mixin would.
 */
package net.minecraft.client.renderer;

import cyou.rimuru.tanya.mc1201.client.mixin.LightTextureAccess;

import net.minecraft.client.renderer.texture.DynamicTexture;

public class LightTexture implements LightTextureAccess {
    /** lightTexture: full daylight, a placeholder for the computed lightmap. */
    private final DynamicTexture f_109870_ = new DynamicTexture(16, 16, 0xFFFFFFFF);

    @Override
    public DynamicTexture tanya$lightTexture() {
        return f_109870_;
    }
}
