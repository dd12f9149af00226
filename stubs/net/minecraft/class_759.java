// Stand-in for Minecraft's HeldItemRenderer (class_759): the first-person held item. The stand-in
// sets up the right-hand pose in view space and, where the item would be drawn, runs the mod's
// HeldItemRendererMixin handler as the applied mixin would.
package net.minecraft;

import cyou.rimuru.tanya.client.mixin.HeldItemRendererMixin;

public class class_759 {
    private final HeldItemRendererMixin mixin = new HeldItemRendererMixin();

    /** renderFirstPersonItem */
    public void method_3228(class_742 player, float tickDelta, class_1799 item, class_4587 matrices) {
        matrices.method_22903();
        matrices.method_22904(0.3, -0.25, -0.5);
        mixin.tanya$firstPersonItem(player, tickDelta, item, matrices, null);
        matrices.method_22909();
    }
}
