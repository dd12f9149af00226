/*
 * Effects that are not tied to one shot: the casters' registry, the per-tick upkeep (lift and sink
 * motion, charge tracking) and the afterimages of lifted players, drawn as one post pass
 * (tanya_afterimage, at most MAX_GHOSTS of them) that also adds a glow while they show.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ActiveFx {
    private static final int MAX_GHOSTS = 8;
    /** The latest effect of each caster, registered when it starts. */
    private static final Map<Integer, SpellFx> casters = new HashMap<>();
    /** Strongest afterimage of the frame being collected, 0..1. */
    private static float glow;

    private ActiveFx() {
    }

    public static void register(int casterId, SpellFx fx) {
        casters.values().removeIf(SpellFx::isFinished);
        casters.put(casterId, fx);
    }

    public static void tick(Minecraft mc) {
        casters.values().removeIf(SpellFx::isFinished);
        GravityFx.tick(mc);
        if (mc.f_91073_ != null) {
            TrackerLookup.tick(mc.f_91073_);
        }
    }

    public static void reset() {
        casters.clear();
        glow = 0f;
        GravityFx.reset();
        TrackerLookup.reset();
    }

    /** Whether an afterimage still shows or is fading. */
    public static boolean isActive() {
        return GravityFx.hasLiftedPlayers(Minecraft.m_91087_());
    }

    /** Advances the afterimages and adds their pass: per ghost its camera-relative feet and eye height, then appear, full appear, fade and the full-charge flag. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void collect(FrameContext ctx, List passes) {
        List<GravityFx.PlayerState> states = GravityFx.collectStates(ctx);
        glow = 0f;
        if (states.isEmpty()) return;
        int n = Math.min(states.size(), MAX_GHOSTS);
        float[] ghosts = new float[MAX_GHOSTS * 4], fades = new float[MAX_GHOSTS * 4];
        for (int i = 0; i < n; i++) {
            GravityFx.PlayerState s = states.get(i);
            Vec3 rel = ctx.toRelative(s.position);
            ghosts[i * 4] = (float) rel.f_82479_;
            ghosts[i * 4 + 1] = (float) rel.f_82480_;
            ghosts[i * 4 + 2] = (float) rel.f_82481_;
            ghosts[i * 4 + 3] = s.eyeHeight;
            fades[i * 4] = s.appearProgress;
            fades[i * 4 + 1] = s.fullAppearProgress;
            fades[i * 4 + 2] = s.fadeProgress;
            fades[i * 4 + 3] = s.alternate ? 1f : 0f;
            glow = Math.max(glow, s.appearProgress * (1f - s.fadeProgress));
        }
        passes.add(new PostPass("tanya_afterimage", u -> {
            u.vec4s("Ghosts", ghosts);
            u.vec4s("GhostFade", fades);
            u.f1("Count", n);
        }));
    }

    /** The afterimages glow: bloom rises with the strongest one. */
    public static void applyTo(ScreenFx fx) {
        fx.bloom = Math.max(fx.bloom, 0.2f * glow);
    }
}
