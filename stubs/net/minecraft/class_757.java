// Stand-in for Minecraft's GameRenderer (class_757). render() draws one frame in vanilla's order:
// camera, view bobbing and hurt tilt (where the mod's GameRendererMixin shakes the view), world
// (the main target cleared to sky, WorldRenderEvents.START, entities with their held items,
// WorldRenderEvents.LAST), the hand (GameRendererMixin at its head, then the held item) and the HUD.
// No terrain is drawn.
package net.minecraft;

import cyou.rimuru.tanya.client.mixin.GameRendererMixin;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_757 {
    public static final int SKY = 0x78A7FF;
    public static final float FOV = 70.0F;
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_765 lightmap = new class_765();
    private final class_759 heldItemRenderer = new class_759();
    private final class_989 heldItemFeature = new class_989();
    private final GameRendererMixin mixin = new GameRendererMixin();
    /** The last frame's hurt-tilt pose (the view shake), and its HUD. */
    public Matrix4f lastShake = new Matrix4f();
    public class_332 lastHud;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** getLightmapTextureManager */
    public class_765 method_22974() {
        return lightmap;
    }

    /** render */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_746 player = client.field_1724;
        class_638 world = client.field_1687;
        if (player == null || world == null) {
            return;
        }
        float tickDelta = tickCounter.method_60637(true);
        boolean firstPerson = client.field_1690.method_31044().method_31034();
        camera.method_19321(player, !firstPerson, tickDelta);
        class_4587 bob = new class_4587();
        method_3198(bob, tickDelta);
        lastShake = new Matrix4f(bob.method_23760().method_23761());
        class_1041 window = client.method_22683();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(FOV),
            (float) window.method_4489() / window.method_4506(), 0.05F, client.field_1690.method_38521() * 64.0F)
            .mul(lastShake);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());

        client.method_1522().clear(SKY);
        WorldRenderContext context = new WorldRenderContext(camera, view, projection, tickCounter, world);
        WorldRenderEvents.START.invoker().onStart(context);
        for (class_1297 entity : world.method_18112()) {
            if (entity.method_31481() || entity == player && firstPerson || !(entity instanceof class_1309 living)) {
                continue;
            }
            class_1799 held = living.method_5998(class_1268.field_5808);
            if (!held.method_7960()) {
                class_243 eye = living.method_5836(tickDelta).method_1020(camera.method_71156());
                class_4587 pose = new class_4587();
                pose.method_22904(eye.field_1352, eye.field_1351, eye.field_1350);
                pose.method_22907(new Quaternionf().rotationYXZ((float) Math.PI - living.method_36454() * 0.017453292F,
                    -living.method_36455() * 0.017453292F, 0.0F));
                heldItemFeature.method_4192(living, held, pose);
            }
        }
        WorldRenderEvents.LAST.invoker().onLast(context);
        method_3172(camera, tickDelta);

        lastHud = new class_332(window.method_4489() / 2, window.method_4506() / 2);
        if (client.field_1755 == null) {
            HudElementRegistry.render(lastHud, tickCounter);
        }
    }

    /** tiltViewWhenHurt; GameRendererMixin injects at its tail. */
    public void method_3198(class_4587 matrices, float tickDelta) {
        mixin.tanya$shake(matrices, tickDelta, null);
    }

    /** renderHand; GameRendererMixin injects at its head. Draws the held item in first person. */
    public void method_3172(class_4184 camera, float tickDelta) {
        mixin.tanya$handPass(camera, tickDelta, null);
        class_746 player = client.field_1724;
        class_1799 held = player.method_5998(class_1268.field_5808);
        if (client.field_1690.method_31044().method_31034() && !held.method_7960()) {
            heldItemRenderer.method_3228(player, tickDelta, held, new class_4587());
        }
    }
}
