/*
 * Camera hooks with no API event: the cast's shake, recoil and wave tilt rotate the view's matrix
 * stack at the end of the hurt tilt, and each hand pass starts by forgetting whether the
 * first-person rifle was drawn.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.fx.FirstPersonHand;
import cyou.rimuru.tanya.client.fx.FxManager;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class GameRendererMixin {
    @Inject(method = "method_3198", at = @At("TAIL"))
    public void tanya$shake(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        FxManager.applyShake(matrices, tickDelta);
    }

    @Inject(method = "method_3172", at = @At("HEAD"))
    public void tanya$handPass(class_4184 camera, float tickDelta, CallbackInfo ci) {
        FirstPersonHand.beginHand();
    }
}
