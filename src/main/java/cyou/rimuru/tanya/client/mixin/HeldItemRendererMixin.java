/*
 * The first-person rifle: where the held item is drawn, the local player's muzzle anchor is
 * recorded from the item's pose.
 */
package cyou.rimuru.tanya.client.mixin;

import cyou.rimuru.tanya.client.fx.ChargeState;
import cyou.rimuru.tanya.client.fx.FirstPersonHand;

import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks a renderer so that, just before it calls method_3233, a rifle item's current pose matrix
 * goes to FirstPersonHand together with the player's method_5628 value.
 */
@Mixin(class_759.class)
public class HeldItemRendererMixin {
    /**
     * Runs before each call to method_3233 inside method_3228, so the matrix stack holds the
     * transforms method_3228 has pushed so far; the callback neither cancels nor changes that
     * call.
     */
    @Inject(method = "method_3228", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233"))
    public void tanya$firstPersonItem(class_742 player, float tickDelta, class_1799 item, class_4587 matrices,
                                      CallbackInfo ci) {
        if (ChargeState.isRifle(item)) {
            FirstPersonHand.rifleDrawn(player.method_5628(), matrices.method_23760().method_23761());
        }
    }
}
