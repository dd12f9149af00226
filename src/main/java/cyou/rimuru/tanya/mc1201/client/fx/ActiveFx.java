/*
 * Effects that belong to players rather than to one shot: the afterimages of lifted players
 * (GravityFx's states, one tanya_ghost pass each) and the muzzle glow of casters over the first
 * ticks of their shots, which SpellFx registers on its tick 0. Registered effects are dropped once
 * finished or when EffectManager no longer holds an effect for that caster; reset drops everything.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ActiveFx {
    /** Muzzle glow lasts this many effect ticks, the recoil window. */
    private static final float MUZZLE_TICKS = 30.0F;

    private static final Map<Integer, List<SpellFx>> registered = new HashMap<>();
    /** Afterimages collected by the last collect, read by applyTo. */
    private static List<GravityFx.PlayerState> states = new ArrayList<>();

    private ActiveFx() {
    }

    /** Keeps an effect under its caster's entity id. */
    public static void register(int casterId, SpellFx fx) {
        registered.computeIfAbsent(casterId, id -> new ArrayList<>()).add(fx);
    }

    public static void tick(Minecraft mc) {
        registered.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(SpellFx::isFinished);
            return entry.getValue().isEmpty() || EffectManager.findByEntityId(entry.getKey()) == null;
        });
        if (mc.f_91073_ != null) {
            TrackerLookup.tick(mc.f_91073_);
        }
    }

    public static void reset() {
        registered.clear();
        states = new ArrayList<>();
        GravityFx.reset();
        TrackerLookup.reset();
    }

    public static boolean isActive() {
        return !registered.isEmpty() || GravityFx.hasLiftedPlayers(Minecraft.m_91087_());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void collect(FrameContext frame, List passes) {
        states = GravityFx.collectStates(frame);
        for (GravityFx.PlayerState state : states) {
            Vec3 at = frame.toRelative(state.position);
            float alpha = state.appearProgress * (1.0F - state.fadeProgress);
            passes.add(new PostPass("tanya_ghost", u -> {
                u.f4("Ghost", (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_, state.scale);
                u.f4("Fade", alpha, state.fullAppearProgress, state.alternate ? 1.0F : 0.0F, 0.0F);
            }));
        }
        for (List<SpellFx> effects : registered.values()) {
            for (SpellFx fx : effects) {
                float time = fx.getAge(frame.partialTick());
                Vec3 muzzle = fx.getFocusPoint(frame);
                if (time > MUZZLE_TICKS || muzzle == null) continue;
                Vec3 at = frame.toRelative(muzzle);
                float power = fx.getCurveTicks(frame.partialTick());
                float opacity = fx.getDisplayAge(frame.partialTick());
                passes.add(new PostPass("tanya_muzzle", u -> {
                    u.v3("Muzzle", at);
                    u.f4("P0", power, opacity, 1.0F - time / MUZZLE_TICKS, fx.getTick());
                }));
            }
        }
    }

    /** Afterimages in view blur the edges of the screen a little. */
    public static void applyTo(ScreenFx fx) {
        for (GravityFx.PlayerState state : states) {
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.15F * state.appearProgress * (1.0F - state.fadeProgress) * (state.alternate ? 1.0F : 0.5F));
        }
    }
}
