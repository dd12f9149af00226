/*
 * Camera shake: Forge has no event exposing the level's pose stack before the camera rotations,
 * so this hooks the head of GameRenderer.renderLevel and hands its pose stack to EffectManager.
 */
package cyou.rimuru.tanya.mc1201.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.tanya.mc1201.client.fx.EffectManager;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public class CameraShakeMixin {
    @Inject(method = "m_109089_", at = @At("HEAD"))
    public void tanya$shake(float partialTick, long finishNanos, PoseStack poseStack, CallbackInfo ci) {
        EffectManager.applyShake(poseStack, partialTick);
    }
}
