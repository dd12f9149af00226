/*
 * Per-frame view settings the effects read: the first-person hand's own field of view and whether
 * the hand is being drawn (both reported by the hand render hook), and whether the scope shows.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class FxSettings {
    /** tan(half vertical FOV) the hand was last drawn with, 0 while it is not drawn. */
    private static float handTanHalfFov;
    private static long handFrame = -10L, frame;

    private FxSettings() {
    }

    /** The hand render hook: the first-person hand is drawn this frame with this tan(half vertical FOV). */
    public static void onHandRender(float tanHalfFov) {
        handTanHalfFov = tanHalfFov;
        handFrame = frame;
    }

    /** Start of a frame: the hand drawn one frame ago still counts until the hook runs again. */
    public static void onFrameStart() {
        frame++;
        if (frame - handFrame > 1) handTanHalfFov = 0f;
    }

    /** tan(half FOV) to use instead of the projection's while the hand has its own; <= 0 for none. */
    public static float projectionScaleOverride() {
        return handTanHalfFov;
    }

    public static boolean isHandDrawn() {
        return frame - handFrame <= 1;
    }

    /** The local player looks through the scope: aiming the charging rifle in first person. */
    public static boolean isScopeOverlayEnabled() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        return player != null && TrackerLookup.isCharging(player) && mc.f_91066_.m_92176_().m_90612_();
    }
}
