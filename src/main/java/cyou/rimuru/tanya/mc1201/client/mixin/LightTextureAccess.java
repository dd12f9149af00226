/* Mixin accessor: the lightmap's texture, which LightTexture keeps private. */
package cyou.rimuru.tanya.mc1201.client.mixin;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LightTexture.class)
public interface LightTextureAccess {
    @Accessor("f_109870_")
    DynamicTexture tanya$lightTexture();
}
