/*
 * Stand-in for Minecraft's camera (net.minecraft.client.Camera): position, yaw and pitch, detached in
 * third person. setup ends with the maker's library's camera hook (CutsceneDirector.frame), as its
 * mixin would.
 */
package net.minecraft.client;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;
    private boolean detached;

    /** setup: at the entity's interpolated eye (pulled back 4 blocks when detached), with its rotation. */
    public void m_90575_(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        m_90572_(entity.m_146908_(), entity.m_146909_());
        Vec3 eye = entity.m_20299_(partialTick);
        position = detached ? eye.m_82546_(entity.m_20252_(partialTick).m_82490_(4.0)) : eye;
        CutsceneDirector.frame(this, partialTick);
    }

    /** setRotation (protected in the game; the library's mixin reaches it) */
    public void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
    }

    /** setPosition (protected in the game; the library's mixin reaches it) */
    public void m_90581_(Vec3 position) {
        this.position = position;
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
}
