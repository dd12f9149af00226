package cyou.rimuru.tanya.client;

import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.tanya.net.ShotPacket;

import examplehost.FabricClientHost;
import examplehost.FabricHost;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;

/** The example host's scene joined by one viewer's client (one GL context per JVM), stepped a tick and a frame at a time. */
final class ClientScene {
    final FabricHost.Scene s;
    final class_3222 caster;
    final class_3222 watcher;
    final class_3222 viewer;
    final class_746 player;
    final class_310 mc;
    final List<String> sounds = new ArrayList<>();
    int step;
    PostFxRenderer.Frame frame;

    ClientScene(boolean asCaster) {
        FabricClientHost.initClient();
        mc = class_310.method_1551();
        mc.method_18099();
        mc.method_1483().played.clear();
        s = FabricClientHost.build(new String[0]);
        caster = s.caster;
        watcher = (class_3222) s.entities.get(s.entities.size() - 1);
        viewer = asCaster ? caster : watcher;
        player = FabricClientHost.join(s, viewer);
    }

    /** A shot from the caster at (60, -60, 0) with a crater of that radius; flags as given. */
    void send(int casterId, float radius, int flags) {
        RimuNet.send(viewer, new ShotPacket(casterId, 1.2, -58.5, 0.2, 60.0, -60.0, 0.0, -60, radius, 1.0F, 1.0F, 42L, flags));
    }

    /** One server tick, one client tick, one frame; sounds are kept as "step id at". */
    void step() {
        s.server.method_3748(() -> false);
        mc.method_1574();
        for (class_1113 played : mc.method_1483().played) {
            class_1109 sound = (class_1109) played;
            sounds.add(step + " " + sound.id + (sound.relative ? " local" : " " + sound.x + "," + sound.z));
        }
        mc.method_1483().played.clear();
        mc.render(0.5F);
        frame = PostFxRenderer.takeLast();
        step++;
    }

    void steps(int n) {
        for (int i = 0; i < n; i++) step();
    }

    /** The first step at which that sound played, or -1. */
    int firstStep(String id) {
        for (String line : sounds) {
            String[] parts = line.split(" ");
            if (parts[1].equals("tanya_demo:" + id)) return Integer.parseInt(parts[0]);
        }
        return -1;
    }

    PostFxRenderer.Applied pass(String program) {
        if (frame == null) return null;
        for (PostFxRenderer.Applied applied : frame.passes()) if (applied.program().equals(program)) return applied;
        return null;
    }

    void leave() {
        mc.method_18099();
        ClientPlayNetworking.connectedAs = null;
    }
}
