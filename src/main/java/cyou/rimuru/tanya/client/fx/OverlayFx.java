/*
 * Effects that belong to players rather than to one cast: the afterimages of boosted players
 * (TrailTracker's ghosts, one tanya_ghost pass each) and the muzzle glow of casters over the first
 * ticks of their casts, which CastEffect attaches on its tick 0. Attached casts are dropped once
 * they expire or FxManager no longer holds a cast for that caster; clear drops everything.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;

/** Per-player overlays: boost afterimages and caster muzzle glows. */
public final class OverlayFx {
    /** Muzzle glow lasts this many cast ticks, the recoil window. */
    private static final float MUZZLE_TICKS = 30.0F;

    private static final Map<Integer, List<CastEffect>> attached = new HashMap<>();
    /** Ghosts collected by the last collectPostPasses, read by applyScreenFx. */
    private static List<TrailTracker.Ghost> ghosts = new ArrayList<>();

    private OverlayFx() {
    }

    /** Keeps a cast under its caster's entity id. */
    static void attach(int casterId, CastEffect cast) {
        attached.computeIfAbsent(casterId, id -> new ArrayList<>()).add(cast);
    }

    static void tick(class_310 mc) {
        attached.entrySet().removeIf(entry -> {
            entry.getValue().removeIf(CastEffect::isExpired);
            return entry.getValue().isEmpty() || FxManager.findByEntity(entry.getKey()) == null;
        });
    }

    static void clear() {
        attached.clear();
        ghosts = new ArrayList<>();
        TrailTracker.reset();
    }

    static boolean isActive() {
        return !attached.isEmpty() || TrailTracker.isAnyoneBoosted(class_310.method_1551());
    }

    static void collectPostPasses(FrameContext frame, List<PostPass> out) {
        ghosts = TrailTracker.collectGhosts(frame);
        for (TrailTracker.Ghost ghost : ghosts) {
            class_243 at = frame.relative(ghost.position);
            float alpha = ghost.fadeIn * (1.0F - ghost.fadeOut);
            out.add(new PostPass("tanya_ghost", u -> {
                u.f4("Ghost", (float) at.field_1352, (float) at.field_1351, (float) at.field_1350, ghost.scale);
                u.f4("Fade", alpha, ghost.fadeInSpeed, ghost.visible ? 1.0F : 0.0F, 0.0F);
            }));
        }
        for (List<CastEffect> casts : attached.values()) {
            for (CastEffect cast : casts) {
                float time = cast.getTime(frame.partialTick());
                class_243 muzzle = cast.getHitPoint(frame);
                if (time > MUZZLE_TICKS || muzzle == null) {
                    continue;
                }
                class_243 at = frame.relative(muzzle);
                float power = cast.getPower(frame.partialTick());
                float opacity = cast.getOpacity(frame.partialTick());
                out.add(new PostPass("tanya_muzzle", u -> {
                    u.v3("Muzzle", at);
                    u.f4("P0", power, opacity, 1.0F - time / MUZZLE_TICKS, cast.getAge());
                }));
            }
        }
    }

    /** Afterimages in view blur the edges of the screen a little. */
    static void applyScreenFx(ScreenFx fx) {
        for (TrailTracker.Ghost ghost : ghosts) {
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.15F * ghost.fadeIn * (1.0F - ghost.fadeOut) * (ghost.visible ? 1.0F : 0.5F));
        }
    }
}
