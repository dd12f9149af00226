/*
 * Stand-in for Minecraft's camera (net.minecraft.client.Camera), in 1.20.1's convention: the
 * rotation is rotationYXZ(-yaw, pitch, 0), which maps +Z to the look direction.
 */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();

    /** setup: at the entity's interpolated eye (pulled back 4 blocks when detached), with its rotation. */
    public void m_90575_(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        xRot = entity.m_146909_();
        yRot = entity.m_146908_();
        rotation.rotationYXZ(-yRot * (float) (Math.PI / 180.0), xRot * (float) (Math.PI / 180.0), 0f);
        Vec3 eye = entity.m_20299_(partialTick);
        position = detached ? eye.m_82546_(entity.m_20252_(partialTick).m_82490_(4.0)) : eye;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot */
    public float m_90590_() {
        return yRot;
    }

    /** isDetached */
    public boolean m_90594_() {
        return detached;
    }

    /** rotation */
    public Quaternionf m_253121_() {
        return rotation;
    }
}
