/*
 * Stand-in for the maker's library (rimulib, Forge): plays cutscenes. Filming is a client setting,
 * off unless enabled: own casts, and others' when asked or when filmOthers is set. Its camera hook
 * (frame, run at the end of Camera.setup) blends the camera towards the playing cutscene's shot.
 */
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class CutsceneDirector {
    /** The player's settings: film casts (own ones; others' too when filmOthers is set). */
    public static boolean enabled, filmOthers;
    private static final List<Cutscene> playing = new ArrayList<>();
    /** Weight of the cutscene the camera was last framed on (0 when none). */
    public static float framed;

    private CutsceneDirector() {
    }

    public static boolean films(boolean ownCast, boolean others) {
        return enabled && (ownCast || others || filmOthers);
    }

    public static void play(Cutscene cutscene) {
        playing.add(cutscene);
    }

    /** Blend weight 0..1 of the cutscene filming this subject; ended cutscenes are dropped. */
    public static float weight(Subject subject) {
        float w = 0f;
        for (Cutscene c : List.copyOf(playing)) {
            double v = c.weight.getAsDouble();
            if (v < 0) {
                playing.remove(c);
            } else if (c.subject == subject) {
                w = Math.max(w, (float) Math.min(1.0, Math.max(0.0, v)));
            }
        }
        return w;
    }

    public static boolean active() {
        for (Cutscene c : List.copyOf(playing)) {
            if (weight(c.subject) > 0f) {
                return true;
            }
        }
        return false;
    }

    /**
     * The camera hook: the playing cutscene with the highest weight w frames the camera from 5 blocks
     * behind its subject's feet and 2.5 up, looking at its target; the camera moves that share w of
     * the way from its own position, yaw and pitch.
     */
    public static void frame(Camera camera, float partialTick) {
        Cutscene best = null;
        framed = 0f;
        for (Cutscene c : List.copyOf(playing)) {
            double v = c.weight.getAsDouble();
            if (v < 0) {
                playing.remove(c);
            } else if (Math.min(1.0, v) > framed) {
                framed = (float) Math.min(1.0, v);
                best = c;
            }
        }
        if (best == null) {
            return;
        }
        Subject s = best.subject;
        Vec3 shot = s.feet(partialTick).m_82546_(s.forward().m_82490_(5.0)).m_82520_(0.0, 2.5, 0.0);
        Vec3 d = s.target().m_82546_(shot);
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        float pitch = (float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
        Vec3 p = camera.m_90583_();
        camera.m_90581_(p.m_82549_(shot.m_82546_(p).m_82490_(framed)));
        camera.m_90572_(camera.m_90590_() + Mth.m_14177_(yaw - camera.m_90590_()) * framed,
                camera.m_90589_() + (pitch - camera.m_90589_()) * framed);
    }

    public static void clear() {
        playing.clear();
    }
}
