/*
 * The client start of tanya_demo (Forge), called by the mod class on a client: warms the effect
 * programs up and drives the effects from Forge's client events: shot payloads (run on the main
 * thread), the client tick (lift and sink before it, effects after it), the level render stages
 * (matrices early, effects after the level), the rifle's hand and player renders (muzzle anchors),
 * the HUD overlay and logging out. The camera shake has no event: CameraShakeMixin hooks it.
 */
package cyou.rimuru.tanya.mc1201.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.client.fx.AimTracker;
import cyou.rimuru.tanya.mc1201.client.fx.CrosshairOverlay;
import cyou.rimuru.tanya.mc1201.client.fx.EffectManager;
import cyou.rimuru.tanya.mc1201.client.fx.FxSettings;
import cyou.rimuru.tanya.mc1201.client.fx.GravityFx;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class TanyaDemoClient {
    private static final String[] PROGRAMS = {"tanya_bolt", "tanya_strike", "tanya_nova", "tanya_wave", "tanya_blur", "tanya_debris"};
    /** Where the rifle is drawn: in first person (view space), and in another player's right hand (from the eye, body frame). */
    private static final Vector3f FIRST_PERSON_HAND = new Vector3f(0.3f, -0.25f, -0.5f);
    private static final Vector3f HELD_HAND = new Vector3f(0.3f, -0.35f, -0.3f);
    /** The muzzle in the rifle model's space: the barrel runs along -Z. */
    private static final Vector3f MUZZLE = new Vector3f(0f, 0f, -0.8f);

    private TanyaDemoClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class,
                e -> e.enqueueWork(() -> {
                    for (String program : PROGRAMS) EffectManager.prewarm(program);
                }));
        modBus.addListener(EventPriority.NORMAL, false, RegisterGuiOverlaysEvent.class,
                e -> e.registerAboveAll("tanya_crosshair", (gui, g, pt, w, h) -> CrosshairOverlay.render(g, pt)));
        RimuNet.receiver(ShotData.class, EffectManager::addEffect);
        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.START) GravityFx.tick(Minecraft.m_91087_());
            else EffectManager.tick(Minecraft.m_91087_());
        });
        bus.addListener(EventPriority.NORMAL, false, RenderLevelStageEvent.class, TanyaDemoClient::onRenderStage);
        bus.addListener(EventPriority.NORMAL, false, RenderHandEvent.class, TanyaDemoClient::onRenderHand);
        bus.addListener(EventPriority.NORMAL, false, RenderPlayerEvent.Post.class, TanyaDemoClient::onRenderPlayer);
        bus.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingOut.class, e -> EffectManager.reset());
    }

    private static void onRenderStage(RenderLevelStageEvent e) {
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            FxSettings.onFrameStart();
            EffectManager.setMatrices(e.getPoseStack().m_85850_().m_252922_(), e.getProjectionMatrix());
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            EffectManager.render(e.getCamera(), e.getPartialTick());
        }
    }

    /** First person: the rifle's view-space pose gives the muzzle anchor, the hand's FOV and the screen point. */
    private static void onRenderHand(RenderHandEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.getHand() != InteractionHand.MAIN_HAND || !(e.getItemStack().m_41720_() instanceof RifleItem) || mc.f_91074_ == null) {
            return;
        }
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(FIRST_PERSON_HAND.x, FIRST_PERSON_HAND.y, FIRST_PERSON_HAND.z);
        Matrix4f rifle = pose.m_85850_().m_252922_();
        FxSettings.onHandRender(1f / RenderSystem.getProjectionMatrix().m11());
        AimTracker.snapshotView(rifle);
        AimTracker.recordScreenCoords(rifle, MUZZLE);
        AimTracker.recordEntityAnchor(mc.f_91074_.m_19879_(), rifle, MUZZLE);
        pose.m_85849_();
    }

    /**
     * Seen from outside: the rifle in the player's right hand, from its eye turned by its yaw and
     * pitch; the view is taken off the pose so the anchor is camera-relative world.
     */
    private static void onRenderPlayer(RenderPlayerEvent.Post e) {
        Player player = e.getEntity();
        if (!(player.m_21120_(InteractionHand.MAIN_HAND).m_41720_() instanceof RifleItem)) {
            return;
        }
        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(0.0, player.m_20192_(), 0.0);
        pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.PI - player.m_146908_() * (float) (Math.PI / 180.0),
                -player.m_146909_() * (float) (Math.PI / 180.0), 0f));
        pose.m_85837_(HELD_HAND.x, HELD_HAND.y, HELD_HAND.z);
        AimTracker.recordDirection(player.m_19879_(), AimTracker.inverseViewMatrix().mul(pose.m_85850_().m_252922_()), MUZZLE);
        pose.m_85849_();
    }
}
