// Stand-in for the maker's library (rimulib, Fabric): plays one cutscene at a time and reports
// its weight. Filming is a client setting, off unless enabled. The library's camera hook (frame)
// turns the camera toward the playing cutscene's shot by its weight: 5 blocks behind the
// subject's feet along its forward and 2.5 up, looking at its target.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

public final class CutsceneDirector {
    /** The player's setting: film casts. */
    public static boolean enabled;
    private static Cutscene current;

    private CutsceneDirector() {
    }

    /** Whether a cast is filmed: the player's own, or others' when asked for. */
    public static boolean films(boolean local, boolean others) {
        return enabled && (local || others);
    }

    public static void play(Cutscene cutscene) {
        current = cutscene;
    }

    public static float weight(Subject subject) {
        Cutscene playing = playing();
        return playing != null && playing.subject() == subject ? playing.weight() : 0.0F;
    }

    public static boolean active() {
        Cutscene playing = playing();
        return playing != null && playing.weight() > 0.0F;
    }

    /** A camera pose: position, yaw and pitch in degrees, and the cutscene weight it was framed with. */
    public record Shot(class_243 pos, float yaw, float pitch, float weight) {
    }

    /** The weight of the last framed camera (0 when no cutscene framed it). */
    public static float lastWeight;

    /** The camera hook: blends the camera's own pose toward the playing cutscene's shot. */
    public static Shot frame(class_243 pos, float yaw, float pitch, float partialTick) {
        Cutscene playing = playing();
        float w = playing == null ? 0.0F : Math.max(0.0F, Math.min(1.0F, playing.weight()));
        lastWeight = w;
        if (w <= 0.0F) {
            return new Shot(pos, yaw, pitch, 0.0F);
        }
        Subject subject = playing.subject();
        class_243 at = subject.feet(partialTick).method_1020(subject.forward().method_1021(5.0)).method_1031(0.0, 2.5, 0.0);
        class_243 d = subject.target().method_1020(at);
        float shotYaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float shotPitch = (float) Math.toDegrees(-Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
        float turn = ((shotYaw - yaw) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return new Shot(pos.method_1019(at.method_1020(pos).method_1021(w)), yaw + turn * w, pitch + (shotPitch - pitch) * w, w);
    }

    public static void clear() {
        current = null;
    }

    private static Cutscene playing() {
        if (current != null && current.finished()) {
            current = null;
        }
        return current;
    }
}
