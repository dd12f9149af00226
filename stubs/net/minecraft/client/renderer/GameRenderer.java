/*
 * Stand-in for Minecraft's game renderer (net.minecraft.client.renderer.GameRenderer): camera,
 * lightmap and one frame. renderLevel runs CameraShakeMixin's handler at its head, as the applied
 * mixin would (the fresh pose stack goes to the shake), then turns it by the camera (pitch, then
 * yaw + 180, 1.20.1's order), clears the main target to the sky colour (no terrain is drawn) and
 * posts Forge's level stages and player renders; render adds the first-person hand and the GUI.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.tanya.mc1201.client.mixin.CameraShakeMixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera camera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private final CameraShakeMixin shakeMixin = new CameraShakeMixin();
    /** What the last frame did: the shake applied before the camera turn, and the GUI drawn. */
    public final Quaternionf lastShake = new Quaternionf();
    public GuiGraphics lastGui;

    /** getMainCamera */
    public Camera m_109153_() {
        return camera;
    }

    /** lightTexture */
    public LightTexture m_109154_() {
        return lightTexture;
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /** getProjectionMatrix: vertical FOV from the options, near 0.05, far 4 x the render distance */
    public Matrix4f m_253088_(double fovDegrees) {
        Minecraft mc = Minecraft.m_91087_();
        float far = mc.f_91066_.m_193772_() * 16f * 4f;
        return new Matrix4f().setPerspective((float) Math.toRadians(fovDegrees),
                mc.m_91268_().m_85441_() / (float) mc.m_91268_().m_85442_(), 0.05f, far);
    }

    /** render: the level, the hand, then the GUI */
    public void m_109093_(float partialTick, long nanos, boolean renderLevel) {
        Minecraft mc = Minecraft.m_91087_();
        if (renderLevel && mc.f_91073_ != null && mc.f_91074_ != null) {
            m_109089_(partialTick, nanos, new PoseStack());
            if (mc.f_91066_.m_92176_().m_90612_()) {
                // The hand is drawn with the FOV option alone.
                RenderSystem.setProjectionMatrix(m_253088_(mc.f_91066_.m_231837_().m_231551_()));
                MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(),
                        mc.f_91074_.m_21120_(InteractionHand.MAIN_HAND)));
            }
        }
        lastGui = new GuiGraphics(mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        BufferUploader.drawn.clear();
        mc.f_91065_.m_280421_(lastGui, partialTick);
    }

    /** renderLevel */
    public void m_109089_(float partialTick, long nanos, PoseStack poseStack) {
        Minecraft mc = Minecraft.m_91087_();
        shakeMixin.tanya$shake(partialTick, nanos, poseStack, null);
        poseStack.m_85850_().m_252922_().getNormalizedRotation(lastShake);
        camera.m_90575_(mc.f_91074_, !mc.f_91066_.m_92176_().m_90612_(), partialTick);
        Matrix4f projection = m_253088_(mc.f_91066_.m_231837_().m_231551_());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180f));
        mc.m_91385_().clear(0x78 / 255f, 0xA7 / 255f, 0xFF / 255f);
        post(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, projection, partialTick);
        Vec3 cam = camera.m_90583_();
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            if (player == mc.f_91074_ && !camera.m_90594_()) continue;
            Vec3 at = player.m_20318_(partialTick).m_82546_(cam);
            poseStack.m_85836_();
            poseStack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
            MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, poseStack));
            poseStack.m_85849_();
        }
        post(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, projection, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, projection, partialTick);
        post(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, projection, partialTick);
    }

    private void post(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f projection, float partialTick) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, partialTick, camera));
    }
}
