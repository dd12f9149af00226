/*
 * The mod's client entry point. Registers the sounds, the shot payload's receiver (the cast is
 * played on the client thread), the client tick (the boost dive before movement; casts, sighted
 * targets and the shader warm-up after it), the frame (matrices at the start of the world pass,
 * effects and debris at its end), the target HUD, and the clearing on disconnect. The camera shake
 * and the rifle's muzzle anchors have no API event; the mixins in client.mixin hook them.
 */
package cyou.rimuru.tanya.client;

import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.client.fx.TargetHud;
import cyou.rimuru.tanya.client.fx.TargetTracker;
import cyou.rimuru.tanya.client.fx.TrailTracker;
import cyou.rimuru.tanya.net.ShotPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2960;

/** Client start of tanya_demo. */
public class TanyaDemoClient implements ClientModInitializer {
    /** Programs warmed one per tick before the first cast: the post passes and the debris shader. */
    private static final String[] SHADERS = {"tanya_bolt", "tanya_strike", "tanya_nova", "tanya_wave", "tanya_blur",
        "tanya_ghost", "tanya_muzzle", "tanya_debris"};
    private static int warmed;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ShotPacket.ID,
            (packet, context) -> context.client().execute(() -> FxManager.play(packet)));
        ClientTickEvents.START_CLIENT_TICK.register(TrailTracker::applyDive);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            FxManager.tick(client);
            TargetTracker.tick(client);
            if (warmed < SHADERS.length && FxManager.isShaderWarm(SHADERS[warmed])) {
                warmed++;
            }
        });
        WorldRenderEvents.START.register(context -> FxManager.capture(context.positionMatrix(), context.projectionMatrix()));
        WorldRenderEvents.LAST.register(context -> FxManager.render(context.camera(), context.tickCounter().method_60637(true)));
        HudElementRegistry.addLast(class_2960.method_60655("tanya_demo", "target_hud"),
            (context, tickCounter) -> TargetHud.renderTargetHud(context, tickCounter.method_60637(true)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            FxManager.clear();
            TargetTracker.clear();
        });
    }
}
