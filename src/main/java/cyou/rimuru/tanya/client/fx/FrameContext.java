/*
 * Bundles the client, the render partial tick and the camera position for one frame, so effect
 * subsystems share a single snapshot, and offsets world positions by that camera position.
 */
package cyou.rimuru.tanya.client.fx;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Per-frame shared state for the effect sub-systems. Snapshot of the camera position and render
 * partial-tick plus the Minecraft client, with a helper for camera-relative positions.
 */
public record FrameContext(class_310 client, float partialTick, class_243 cameraPos) {
    /** Translates a world position into camera-relative space for matrix transforms. */
    public class_243 relative(class_243 pos) {
        return pos.method_1020(cameraPos);
    }
}
