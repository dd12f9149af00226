/*
 * Client part of the Forge example host (stand-in): one Minecraft client (hidden window, GL 3.3
 * core) that plays the scene once per viewer, first as the caster's client, then as the watcher's,
 * logging out in between. Each loop: one server tick, the client level mirrored from the server
 * (as packets would), one client tick and one frame (partial tick 0.5); frames count from the
 * release (server tick - charge). It prints what the viewer heard and saw (see README) and writes
 * the main render target of the watcher's --frame as a PNG. Server lines print in the caster's run.
 * --view and --film set the player's options, --boost puts the boost magic's gravity modifier on the
 * server's caster, and the client is shown the level's wards on joining (see README).
 */
package examplehost;

import com.mojang.blaze3d.vertex.BufferUploader;

import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1201.client.bulwark.BulwarkView;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.client.fx.EffectManager;
import cyou.rimuru.tanya.mc1201.client.fx.SpellFx;
import cyou.rimuru.tanya.mc1201.magic.GravityModifiers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * Plays the scene twice on one client, first as the caster's, then as the watcher's, logging out
 * and clearing the client level and player in between. On each server tick, the hook mirrors the
 * server entities into the client level, runs the queued packets, ticks the client and renders one
 * frame. It then prints the sounds, post passes, screen values, debris, HUD, camera shake and, on
 * the chosen frame, a PNG. Only the caster's run sends the server's lines to the output; the
 * watcher's go to a null stream.
 */
public final class ForgeHostClient {
    public static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;
    private static final Set<Integer> DETAIL_FRAMES = Set.of(-10, 18, 30, 48, 60, 90);
    private static Minecraft minecraft;

    private ForgeHostClient() {
    }

    /** The one client of this JVM (opened on first use). */
    public static Minecraft minecraft() {
        if (minecraft == null) minecraft = new Minecraft(WIDTH, HEIGHT, GUI_SCALE);
        return minecraft;
    }

    /** The server and the client side, played once as the caster's client and once as the watcher's. */
    public static void play(ForgeHost.Args a, PrintStream out) {
        double[] watcherAt = xyz(a.extra.getOrDefault("--watcher", "0,-60,120"));
        int pngFrame = Integer.parseInt(a.extra.getOrDefault("--frame", "70"));
        String png = a.extra.getOrDefault("--png", "shot.png");
        PrintStream none = new PrintStream(OutputStream.nullOutputStream());
        // The player's options: the camera type and the maker's filming setting.
        minecraft().f_91066_.cameraType = "third".equals(a.extra.get("--view")) ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON;
        CutsceneDirector.enabled = Boolean.parseBoolean(a.extra.get("--film"));
        for (String viewer : List.of("caster", "watcher")) {
            // Only the watcher gets pngFrame; the caster's Integer.MIN_VALUE never matches a
            // frame, so only the watcher writes the PNG, while detailFrame is pngFrame in both
            // runs.
            Viewer v = new Viewer(viewer, out, viewer.equals("watcher") ? pngFrame : Integer.MIN_VALUE, png, pngFrame);
            ForgeHost.Scene s = connect(a, viewer, watcherAt);
            v.start(s, a);
            // Frames count from the release: with --charge 200, server tick 210 becomes frame 10.
            ForgeHost.play(s, a, viewer.equals("caster") ? out : none, t -> v.loop(t - a.charge));
            // The client plays on after the server's spell has ended, until its effects finish.
            int end = v.last + 200;
            // Extra frames stop when the effects finish or 200 frames after the last server frame,
            // whichever comes first.
            for (int f = v.last + 1; EffectManager.hasEffects() && f <= end; f++) v.loop(f);
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            Minecraft mc = minecraft();
            mc.f_91073_ = null;
            mc.f_91074_ = null;
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Loads the mods on a client, builds the scene with the watcher, and connects the viewer. */
    public static ForgeHost.Scene connect(ForgeHost.Args a, String viewer, double[] watcherAt) {
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft mc = minecraft();
        ForgeHost.Scene s = ForgeHost.build(a);
        ServerPlayer watcher = new ServerPlayer(s.level, "watcher");
        ForgeHost.place(s, watcher, watcherAt[0], watcherAt[2]);
        watcher.setPos(watcherAt[0], watcherAt[1], watcherAt[2], true);
        face(watcher, a.aim);
        mc.f_91065_ = new ForgeGui();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterGuiOverlaysEvent(mc.f_91065_));
        RimuNet.connect(viewer.equals("caster") ? s.caster : watcher);
        // The client's copy of the level: the same blocks, and entities made in the same order (same ids).
        ClientLevel level = new ClientLevel(s.level);
        for (Entity e : s.entities) {
            Entity copy;
            if (e instanceof Player p) {
                String name = p.m_7755_().getString();
                copy = name.equals(viewer) ? new LocalPlayer(level, name) : new RemotePlayer(level, name);
                ((Player) copy).m_21008_(InteractionHand.MAIN_HAND, p.m_21120_(InteractionHand.MAIN_HAND));
            } else if (e instanceof Mob) {
                copy = new Mob(level, "mob", e.m_20205_(), e.m_20206_(), ((LivingEntity) e).m_21233_());
            } else if (e instanceof ArmorStand) {
                copy = new ArmorStand(level);
            } else {
                copy = new ItemEntity(level);
            }
            copy.setPos(e.m_20182_().f_82479_, e.m_20182_().f_82480_, e.m_20182_().f_82481_, true);
            copy.m_146922_(e.m_146908_());
            copy.m_146926_(e.m_146909_());
            level.m_7967_(copy);
            if (copy instanceof LocalPlayer local) mc.f_91074_ = local;
        }
        mc.f_91073_ = level;
        // The level's wards, as the maker's library shows them to a joining client.
        BulwarkView.clear();
        for (Bulwark.Ward w : Bulwark.wards(s.level)) BulwarkView.ward(w.center(), (float) w.radius());
        return s;
    }

    static void face(Entity e, Vec3 at) {
        Vec3 d = at.m_82546_(e.m_146892_());
        e.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        e.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
    }

    static double[] xyz(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2])};
    }

    /** One viewer's run: mirrors the level, ticks the client, renders and prints. */
    static final class Viewer {
        final String name;
        final PrintStream out;
        final int pngFrame, detailFrame;
        final String png;
        ForgeHost.Scene scene;
        /**
         * lastShake starts at -100 so the first nonzero shake is always far enough from it to
         * print.
         */
        int soundsSeen, renders, last, lastShake = -100;
        String lastPasses = "[]";
        boolean film, uvShown;
        /** --boost: the gravity modifier put on the server's caster from frame boostFrom to boostTo. */
        String boost;
        int boostFrom, boostTo;

        Viewer(String name, PrintStream out, int pngFrame, String png, int detailFrame) {
            this.name = name;
            this.out = out;
            this.pngFrame = pngFrame;
            this.png = png;
            this.detailFrame = detailFrame;
        }

        void start(ForgeHost.Scene s, ForgeHost.Args a) {
            scene = s;
            film = a.extra.containsKey("--film");
            if (a.extra.containsKey("--boost")) {
                String[] b = a.extra.get("--boost").split(",");
                boost = b[0];
                boostFrom = Integer.parseInt(b[1]);
                boostTo = Integer.parseInt(b[2]);
            }
            soundsSeen = minecraft().m_91106_().played.size();
            renders = PostFxRenderer.renders;
        }

        void loop(int t) {
            last = t;
            Minecraft mc = minecraft();
            if (boost != null) {
                // The boost magic's modifier on the server's caster, synced below with the attributes.
                UUID id = Map.of("lift", GravityModifiers.LIFT_ID, "sink", GravityModifiers.SINK_ID).get(boost);
                AttributeInstance gravity = scene.caster.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                gravity.m_22120_(id);
                if (boostFrom <= t && t <= boostTo) {
                    gravity.m_22118_(new AttributeModifier(id));
                }
            }
            mirror(mc.f_91073_);
            RimuNet.runClientQueue();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            List<SoundInstance> played = mc.m_91106_().played;
            for (; soundsSeen < played.size(); soundsSeen++) {
                SimpleSoundInstance s = (SimpleSoundInstance) played.get(soundsSeen);
                String at = s.attenuation == SoundInstance.Attenuation.NONE ? "local"
                        : String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", s.x, s.y, s.z);
                out.printf(Locale.ROOT, "%s sound tick %d: %s volume=%.3f pitch=%.3f at=%s%n", name, t, s.location, s.volume, s.pitch, at);
            }
            int query = GL15.glGenQueries();
            GL15.glBeginQuery(GL30.GL_PRIMITIVES_GENERATED, query);
            mc.f_91063_.m_109093_(0.5f, 0L, true);
            GL15.glEndQuery(GL30.GL_PRIMITIVES_GENERATED);
            int triangles = GL15.glGetQueryObjecti(query, GL15.GL_QUERY_RESULT);
            GL15.glDeleteQueries(query);
            frame(t, triangles / 6);
        }

        /** Copies what the server's updates would: time, positions, rotations, velocities, attributes, item use, removals. */
        void mirror(ClientLevel level) {
            level.tickTime();
            for (Entity e : new ArrayList<>(scene.entities)) {
                Entity c = level.m_6815_(e.m_19879_());
                if (c == null) continue;
                if (e.m_213877_()) {
                    c.m_146870_();
                    continue;
                }
                c.setPos(e.m_20182_().f_82479_, e.m_20182_().f_82480_, e.m_20182_().f_82481_, false);
                c.m_146922_(e.m_146908_());
                c.m_146926_(e.m_146909_());
                // The viewer's own player keeps the velocity its client computed; every other copy
                // takes the server's.
                if (c != minecraft().f_91074_) c.m_20256_(e.m_20184_());
                if (e instanceof LivingEntity l && c instanceof LivingEntity cl) {
                    for (AttributeInstance from : l.attributes()) {
                        AttributeInstance to = cl.m_21051_(from.m_22099_());
                        to.m_22132_();
                        from.m_22122_().forEach(to::m_22118_);
                    }
                }
                if (e instanceof Player p && c instanceof AbstractClientPlayer cp) {
                    if (p.m_6117_() && !cp.m_6117_()) cp.m_6672_(InteractionHand.MAIN_HAND);
                    else if (!p.m_6117_() && cp.m_6117_()) cp.m_21253_();
                }
            }
        }

        void frame(int f, int drawn) {
            boolean rendered = PostFxRenderer.renders != renders;
            renders = PostFxRenderer.renders;
            String passes = rendered ? PostFxRenderer.lastPrograms.toString() : "[]";
            boolean printed = !passes.equals(lastPasses);
            if (printed) {
                out.printf("%s frame %d: passes=%s%n", name, f, passes);
                lastPasses = passes;
            }
            if (DETAIL_FRAMES.contains(f) || f == detailFrame) {
                printed = true;
                if (rendered) {
                    for (int i = 0; i < PostFxRenderer.lastPrograms.size(); i++) {
                        // The first four uniforms of at most four floats.
                        StringBuilder line = new StringBuilder();
                        int shown = 0;
                        for (var u : PostFxRenderer.lastUniforms.get(i).values.entrySet()) {
                            if (u.getValue().length > 4 || shown >= 4) continue;
                            shown++;
                            line.append(' ').append(u.getKey()).append('=').append(floats(u.getValue()));
                        }
                        out.printf("%s pass %d %s:%s%n", name, f, PostFxRenderer.lastPrograms.get(i), line);
                    }
                }
                ScreenFx fx = rendered ? PostFxRenderer.lastScreen : new ScreenFx();
                out.printf(Locale.ROOT, "%s screen %d: bloom=%.3f aberration=%.3f flash=%.3f shake=%.3f vignette=%.3f impact=%.3f%n",
                        name, f, fx.bloom, fx.aberration, fx.flash, fx.shake, fx.vignette, fx.impact);
                SpellFx spell = EffectManager.getLatest();
                if (spell != null && spell.getGround() != null) {
                    int instances = spell.getGround().getInstanceCount();
                    String uv = "";
                    if (instances > 0 && !uvShown) {
                        uvShown = true;
                        float[] piece = texel(spell.getGround().getTexture(), 0, 3);
                        uv = String.format(Locale.ROOT, " uv=(%.3f, %.3f) light=%d", piece[0], piece[1], (int) piece[2]);
                    }
                    out.printf("%s debris %d: instances=%d drawn=%d wards=%d%s%n", name, f, instances, drawn, BulwarkView.count(), uv);
                }
                GuiGraphics g = minecraft().f_91063_.lastGui;
                boolean mask = !BufferUploader.drawn.isEmpty();
                String label = g.strings.isEmpty() ? "none" : String.format(Locale.ROOT, "\"%s\" at=(%d, %d)",
                        g.strings.get(0).text(), g.strings.get(0).x(), g.strings.get(0).y());
                out.printf("%s hud %d: mask=%s label=%s%n", name, f, mask, label);
                if (boost != null) {
                    out.printf(Locale.ROOT, "%s velocity %d: y=%.3f%n", name, f, minecraft().f_91074_.m_20184_().f_82480_);
                }
            }
            if (film && printed) {
                Vec3 cam = minecraft().f_91063_.m_109153_().m_90583_();
                out.printf(Locale.ROOT, "%s cutscene %d: weight=%.3f camera=(%.3f, %.3f, %.3f)%n", name, f,
                        CutsceneDirector.framed, cam.f_82479_, cam.f_82480_, cam.f_82481_);
            }
            Quaternionf shake = minecraft().f_91063_.lastShake;
            Vector3f e = shake.getEulerAnglesZXY(new Vector3f());
            // A shake line needs a nonzero rotation and at least 5 frames since the last one
            // printed, e.g. frames 40 and 43 give one line, 40 and 45 two.
            if (e.length() > 1.0E-5F && f - lastShake >= 5) {
                lastShake = f;
                out.printf(Locale.ROOT, "%s shake %d: pitch=%.3f yaw=%.3f roll=%.3f%n", name, f,
                        Math.toDegrees(e.x), Math.toDegrees(e.y), Math.toDegrees(e.z));
            }
            if (f == pngFrame) {
                writePng(png);
                out.printf("%s png %d: %s%n", name, f, png);
            }
        }
    }

    /** One RGBA32F texel (x, y) of a GL texture, read back. */
    public static float[] texel(int texture, int x, int y) {
        // The previous 2D binding is saved here and restored after the read, so the caller's bound
        // texture does not change.
        int bound = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        float[] all = new float[w * GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT) * 4];
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_FLOAT, all);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, bound);
        // Texels are row-major with 4 floats each: (0, 3) in a texture 16 wide starts at (3 * 16 +
        // 0) * 4 = 192.
        int i = (y * w + x) * 4;
        return new float[]{all[i], all[i + 1], all[i + 2], all[i + 3]};
    }

    static void writePng(String file) {
        var target = minecraft().m_91385_();
        ByteBuffer px = target.readPixels();
        BufferedImage img = new BufferedImage(target.f_83915_, target.f_83916_, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < target.f_83916_; y++) {
            for (int x = 0; x < target.f_83915_; x++) {
                // The pixel rows are read bottom-up, 4 bytes a pixel, so the image row y comes
                // from buffer row height - 1 - y: in a 480-high target, row 0 reads row 479.
                int i = ((target.f_83916_ - 1 - y) * target.f_83915_ + x) * 4;
                img.setRGB(x, y, (px.get(i) & 0xFF) << 16 | (px.get(i + 1) & 0xFF) << 8 | (px.get(i + 2) & 0xFF));
            }
        }
        try {
            ImageIO.write(img, "png", new File(file));
        } catch (java.io.IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }

    static String floats(float[] v) {
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < v.length; i++) {
            b.append(i == 0 ? "" : ", ").append(String.format(Locale.ROOT, "%.3f", v[i]));
        }
        return b.append(')').toString();
    }
}
