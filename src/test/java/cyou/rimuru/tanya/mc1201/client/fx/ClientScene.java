package cyou.rimuru.tanya.mc1201.client.fx;

import examplehost.ForgeHost;
import examplehost.ForgeHostClient;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The example host's scene with one client connected as a viewer; the GL context is shared by all tests. */
final class ClientScene {
    final ForgeHost.Scene scene;
    final Minecraft mc;

    private ClientScene(ForgeHost.Scene scene) {
        this.scene = scene;
        this.mc = Minecraft.m_91087_();
    }

    /** Logs the previous client out, loads the mods and connects as "caster" or "watcher". */
    static ClientScene connect(String viewer) {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ForgeHost.Args a = ForgeHost.Args.parse(new String[0]);
        return new ClientScene(ForgeHostClient.connect(a, viewer, new double[]{0, -60, 120}));
    }

    LocalPlayer player() {
        return mc.f_91074_;
    }

    /** The caster charges the rifle for the given server ticks and releases; the shot reaches the client. */
    void fire(int charge) {
        scene.caster.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(scene.level, scene.caster, InteractionHand.MAIN_HAND);
        for (int t = 0; t < charge; t++) {
            scene.server.m_5705_(() -> true);
        }
        scene.caster.m_21253_();
        RimuNet.runClientQueue();
    }

    void tick() {
        mc.f_91073_.tickTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    void frame() {
        mc.f_91063_.m_109093_(0.5f, 0L, true);
    }

    static Vec3 target() {
        return EffectManager.getLatest().getTarget();
    }
}
