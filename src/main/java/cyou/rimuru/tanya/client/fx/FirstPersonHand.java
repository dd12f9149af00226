/*
 * The first-person rifle as the hand pass draws it. The hand render hooks call beginHand at the
 * start of every hand pass and rifleDrawn when the local player's rifle is drawn, which records
 * the muzzle anchor; isRendering tells whether the last hand pass drew the rifle.
 */
package cyou.rimuru.tanya.client.fx;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** First-person rifle state for the muzzle anchors. */
public final class FirstPersonHand {
    /** The muzzle in the rifle model's space: the barrel runs along -Z. */
    public static final Vector3f MUZZLE = new Vector3f(0.0F, 0.0F, -0.8F);
    /** Field of view the hand is drawn with, in degrees, when set; 0 follows the projection. */
    public static float fovOverride;
    private static boolean rendering;

    private FirstPersonHand() {
    }

    static float tanHalfFovOverride() {
        return fovOverride > 0.0F ? (float) Math.tan(Math.toRadians(fovOverride / 2.0F)) : 0.0F;
    }

    static boolean isRendering() {
        return rendering;
    }

    public static void beginHand() {
        rendering = false;
    }

    /** The local player's rifle drawn in first person with this pose (view space). */
    public static void rifleDrawn(int playerId, Matrix4f pose) {
        rendering = true;
        ScreenProjector.recordEntityAnchor(playerId, pose, MUZZLE);
    }
}
