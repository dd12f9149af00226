/*
 * The client side of the Fabric example host: plays FabricHost's scene once per viewer, first as
 * the caster's client, then as the watcher's (a second player added after the other entities), with
 * the client disconnected in between. Each server tick is followed by one client tick and one frame
 * at partial tick 0.5; frames and client ticks count from the release (the charge runs over negative
 * frames). Prints the sounds, pass lists, chosen frames' uniforms, screen effects, debris, shake and
 * HUD (see README), and writes the watcher's main render target at --frame as a PNG. The server's
 * lines print during the caster's run only.
 */
package examplehost;

import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.client.bulwark.BulwarkView;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.tanya.client.TanyaDemoClient;
import cyou.rimuru.tanya.client.fx.CastEffect;
import cyou.rimuru.tanya.client.fx.DebrisInstance;
import cyou.rimuru.tanya.client.fx.FxManager;
import cyou.rimuru.tanya.magic.BoostModifiers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_5134;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

public final class FabricClientHost {
    private static final Set<Integer> SHOWN = Set.of(-10, 18, 30, 48, 60, 90);
    private static boolean initialized;

    private FabricClientHost() {}

    /** Calls the client entry point once per JVM, as Fabric Loader does. */
    public static void initClient() {
        FabricHost.initMod();
        if (initialized) return;
        initialized = true;
        class_310.method_1551();
        new TanyaDemoClient().onInitializeClient();
    }

    /** The scene with the watcher added after the other entities. */
    public static FabricHost.Scene build(String[] argv) {
        FabricHost.Scene s = FabricHost.build(argv);
        class_3222 watcher = new class_3222(s.world, "watcher");
        double[] at = xyz(s.args.getOrDefault("watcher", "0,-60,120"));
        watcher.method_5814(at[0], at[1], at[2]);
        FabricHost.face(watcher, FabricHost.vec(s.args.get("aim")));
        s.add(watcher);
        return s;
    }

    /** Client copies of the scene's entities in creation order (same ids); the viewer is the client's player. */
    public static class_746 join(FabricHost.Scene s, class_3222 viewer) {
        class_638 world = new class_638(s.world, FabricHost.BOTTOM_Y, FabricHost.TOP_SOLID_Y, FabricHost.CHUNK_RADIUS);
        class_746 player = null;
        for (class_1297 e : s.entities) {
            String name = e.method_5477().getString();
            var box = e.method_5829();
            float w = (float) (box.field_1320 - box.field_1323), h = (float) (box.field_1325 - box.field_1322);
            class_1297 copy = e == viewer ? (player = new class_746(world, name))
                    : e instanceof class_1657 ? new class_742(world, name)
                    : e instanceof class_1309 living ? new class_1309(world, name, w, h, living.method_6063())
                    : new class_1297(world, name, w, h);
            world.method_8649(copy);
        }
        world.mirror();
        world.mirror();
        // The wards reach the client as the maker's library syncs them.
        BulwarkView.clear();
        for (double[] w : Bulwark.wards(s.world)) BulwarkView.ward(new class_243(w[0], w[1], w[2]), (float) w[3]);
        class_310.method_1551().join(world, player);
        ClientPlayNetworking.connectedAs = viewer.method_5667();
        return player;
    }

    public static void main(String[] argv) throws IOException {
        initClient();
        PrintStream out = System.out;
        for (String viewer : List.of("caster", "watcher")) {
            if (viewer.equals("watcher")) System.setOut(new PrintStream(OutputStream.nullOutputStream()));
            FabricHost.Scene s = build(argv);
            class_3222 player = (class_3222) s.entities.get(viewer.equals("caster") ? 0 : s.entities.size() - 1);
            // The player's options: filming casts, and the camera's perspective.
            CutsceneDirector.enabled = Boolean.parseBoolean(s.args.getOrDefault("film", "false"));
            class_310.method_1551().field_1690.perspective = s.args.getOrDefault("view", "first").equals("third")
                    ? class_5498.field_26665 : class_5498.field_26664;
            join(s, player);
            Viewer v = new Viewer(viewer, s, out, viewer.equals("watcher"));
            // One call per server tick from the start of the charge; the release comes after s.charge calls.
            int[] calls = {0};
            FabricHost.play(s, t -> v.frame(calls[0]++ - s.charge));
            int end = v.last + 200;
            for (int f = v.last + 1; FxManager.hasEffects() && f <= end; f++) v.frame(f);
            class_310.method_1551().method_18099();
            ClientPlayNetworking.connectedAs = null;
        }
        System.setOut(out);
    }

    /** One viewer's run: a client tick and a frame per call, and their lines. */
    static final class Viewer {
        final String name;
        final FabricHost.Scene s;
        final PrintStream out;
        final boolean png;
        final int pngFrame;
        final int query = GL15.glGenQueries();
        final String[] boost;
        List<String> passes = List.of();
        int lastShake = -100;
        int last;
        boolean uvShown;

        Viewer(String name, FabricHost.Scene s, PrintStream out, boolean png) {
            this.name = name;
            this.s = s;
            this.out = out;
            this.png = png;
            this.pngFrame = Integer.parseInt(s.args.getOrDefault("frame", "70"));
            this.boost = s.args.containsKey("boost") ? s.args.get("boost").split(",") : null;
        }

        void frame(int f) {
            last = f;
            class_310 mc = class_310.method_1551();
            if (boost != null) {
                // The boost magic keeps its modifier on the caster's gravity from frame FROM to TO.
                class_2960 id = boost[0].equals("sprint") ? BoostModifiers.SPRINT_BOOST : BoostModifiers.JUMP_BOOST;
                class_1324 gravity = s.caster.method_5996(class_5134.field_49078);
                if (f >= Integer.parseInt(boost[1].trim()) && f <= Integer.parseInt(boost[2].trim())) {
                    gravity.method_26837(new class_1322(id));
                } else {
                    gravity.method_6200(id);
                }
            }
            // Runs one client tick only when the server loop calls it, so client and server ticks
            // stay in lockstep. Minecraft's client ticks on its own clock, separately from the
            // server's.
            mc.method_1574();
            for (class_1113 played : mc.method_1483().played) {
                class_1109 sound = (class_1109) played;
                String at = sound.relative || sound.attenuation == class_1113.class_1114.field_5478 ? "local"
                        : String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", sound.x, sound.y, sound.z);
                print("sound tick %d: %s volume=%.3f pitch=%.3f at=%s", f, sound.id, sound.volume, sound.pitch, at);
            }
            mc.method_1483().played.clear();

            GL15.glBeginQuery(GL30.GL_PRIMITIVES_GENERATED, query);
            // Renders exactly one frame after each client tick, always at a fixed partial tick of
            // 0.5. Minecraft instead renders frames at its own rate, independent of ticks, with a
            // partial tick that varies between 0 and 1.
            mc.render(0.5F);
            GL15.glEndQuery(GL30.GL_PRIMITIVES_GENERATED);
            int drawn = GL15.glGetQueryObjecti(query, GL15.GL_QUERY_RESULT) / 6;

            PostFxRenderer.Frame frame = PostFxRenderer.takeLast();
            List<String> names = new ArrayList<>();
            if (frame != null) for (PostFxRenderer.Applied a : frame.passes()) names.add(a.program());
            boolean changed = !names.equals(passes);
            if (changed) {
                print("frame %d: passes=%s", f, names);
                passes = names;
            }
            boolean detail = SHOWN.contains(f) || f == pngFrame;
            if (detail) {
                if (frame != null) {
                    for (PostFxRenderer.Applied a : frame.passes()) {
                        StringBuilder line = new StringBuilder();
                        int shown = 0;
                        for (var u : a.uniforms().entrySet()) {
                            if (u.getValue().length > 4 || shown >= 4) continue;
                            shown++;
                            line.append(' ').append(u.getKey()).append('=').append(floats(u.getValue()));
                        }
                        print("pass %d %s:%s", f, a.program(), line);
                    }
                }
                ScreenFx fx = frame == null ? new ScreenFx() : frame.screen();
                print("screen %d: bloom=%.3f aberration=%.3f flash=%.3f shake=%.3f vignette=%.3f impact=%.3f",
                        f, fx.bloom, fx.aberration, fx.flash, fx.shake, fx.vignette, fx.impact);
                CastEffect cast = FxManager.latestEffect();
                DebrisInstance debris = cast == null ? null : cast.getParticles();
                if (debris != null) {
                    String uv = "";
                    if (debris.getCount() > 0 && !uvShown) {
                        uvShown = true;
                        float[] row = firstPieceLook(debris.getTextureId());
                        uv = String.format(Locale.ROOT, " uv=(%.3f, %.3f) light=%d", row[0], row[1], (int) row[2]);
                    }
                    print("debris %d: instances=%d drawn=%d wards=%d%s", f, debris.getCount(), drawn, BulwarkView.count(), uv);
                }
                class_332 hud = mc.field_1773.lastHud;
                boolean mask = false;
                String label = "none";
                if (hud != null) {
                    for (class_332.Drawn d : hud.drawn) {
                        mask |= d.kind().equals("quad");
                        if (d.kind().equals("text")) label = String.format(Locale.ROOT, "\"%s\" at=(%d, %d)",
                                d.text(), (int) d.points()[0], (int) d.points()[1]);
                    }
                }
                print("hud %d: mask=%s label=%s", f, mask, label);
                if (boost != null) print("velocity %d: y=%.3f", f, mc.field_1724.method_18798().field_1351);
            }
            if (s.args.containsKey("film") && (changed || detail)) {
                print("cutscene %d: weight=%.3f camera=%s", f, CutsceneDirector.lastWeight,
                        FabricHost.fmt(mc.field_1773.method_19418().method_71156()));
            }
            Quaternionf q = mc.field_1773.lastShake.getUnnormalizedRotation(new Quaternionf());
            Vector3f e = q.getEulerAnglesZXY(new Vector3f());
            if (e.length() > 1.0E-5F && f - lastShake >= 5) {
                print("shake %d: pitch=%.3f yaw=%.3f roll=%.3f", f, Math.toDegrees(e.x), Math.toDegrees(e.y), Math.toDegrees(e.z));
                lastShake = f;
            }
            if (png && f == pngFrame) {
                String file = s.args.getOrDefault("png", "shot.png");
                writePng(mc.method_1522(), file);
                print("png %d: %s", f, file);
            }
        }

        void print(String format, Object... values) {
            out.println(name + " " + String.format(Locale.ROOT, format, values));
        }
    }

    static String floats(float[] v) {
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < v.length; i++) b.append(i == 0 ? "" : ", ").append(String.format(Locale.ROOT, "%.3f", v[i]));
        return b.append(')').toString();
    }

    /** Row 3 of the debris table's piece 0 (atlas u, v, light), read back from its GL texture. */
    public static float[] firstPieceLook(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        float[] table = new float[width * height * 4];
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_FLOAT, table);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return new float[] {table[3 * width * 4], table[3 * width * 4 + 1], table[3 * width * 4 + 2]};
    }

    static void writePng(class_276 target, String file) {
        int[] rgb = target.readPixels();
        BufferedImage image = new BufferedImage(target.field_1482, target.field_1481, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, target.field_1482, target.field_1481, rgb, 0, target.field_1482);
        try {
            ImageIO.write(image, "png", new File(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double[] xyz(String csv) {
        String[] p = csv.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()), Double.parseDouble(p[2].trim())};
    }
}
