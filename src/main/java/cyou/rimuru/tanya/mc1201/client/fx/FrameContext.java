/*
 * Bundles the per-frame inputs; toRelative subtracts origin, which render sets to the camera
 * position, giving camera-relative coordinates.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Everything a frame pass needs: the minecraft handle, the partial tick, and the
 * per-frame render origin.
 */
public record FrameContext(Minecraft minecraft, float partialTick, Vec3 origin) {

    public float getPartialTick() { return partialTick; }
    public Minecraft getMinecraft() { return minecraft; }
    public Vec3 getOrigin() { return origin; }
    public Vec3 cameraPos() { return origin; }

    public Vec3 toRelative(Vec3 world) {
        return world.m_82546_(origin);
    }
}
