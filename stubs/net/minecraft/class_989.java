// Stand-in for Minecraft's HeldItemFeatureRenderer (class_989): the item in an entity's hand as
// other viewers see it. Given the entity's pose (camera-relative eye, entity rotation), the stand-in
// moves to the right hand and, where the item would be drawn, runs the mod's
// HeldItemFeatureRendererMixin handler as the applied mixin would.
package net.minecraft;

import cyou.rimuru.tanya.client.mixin.HeldItemFeatureRendererMixin;

public class class_989 {
    private final HeldItemFeatureRendererMixin mixin = new HeldItemFeatureRendererMixin();

    /** renderItem */
    public void method_4192(class_1309 entity, class_1799 stack, class_4587 matrices) {
        matrices.method_22903();
        matrices.method_22904(0.3, -0.35, -0.3);
        mixin.tanya$renderItem(entity, stack, matrices, null);
        matrices.method_22909();
    }
}
