/*
 * The rifle in another entity's hand (or the local player's in third person): where the held item
 * is drawn, the entity's muzzle anchor and barrel direction are recorded from the item's pose.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.fx.ChargeState;
import cyou.rimuru.tanya.client.fx.FirstPersonHand;
import cyou.rimuru.tanya.client.fx.ScreenProjector;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public class HeldItemFeatureRendererMixin {
    @Inject(method = "method_4192", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233"))
    public void tanya$renderItem(class_1309 entity, class_1799 stack, class_4587 matrices, CallbackInfo ci) {
        if (ChargeState.isRifle(stack)) {
            ScreenProjector.recordDirection(entity.method_5628(), matrices.method_23760().method_23761(),
                FirstPersonHand.MUZZLE);
        }
    }
}
