/*
 * What each player tracks while charging the rifle: the charge held, and the point its aim ray
 * hits (first solid block or fluid within 512 blocks), kept for the previous and the current tick
 * so the HUD can interpolate it. Refreshed once per client tick; dropped when charging stops.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

public final class TrackerLookup {
    private static final double RANGE = 512.0;
    private static final Map<Integer, TrackSnapshot> tracks = new HashMap<>();

    /** The tracked point at the previous and the current tick. */
    public record TrackSnapshot(Vec3 previous, Vec3 current) {}

    private TrackerLookup() {
    }

    /** Whether the player is charging a shot (using the rifle). */
    public static boolean isTracked(Player player) {
        return player.m_6117_();
    }

    /** Charge ticks held, interpolated by partialTick; 0 while not charging. */
    public static float trackedValue(Player player, float partialTick) {
        return isTracked(player) ? player.m_21252_() + partialTick : 0f;
    }

    public static TrackSnapshot find(int entityId) {
        return tracks.get(entityId);
    }

    public static Vec3 interpolatedPosition(TrackSnapshot s, float partialTick) {
        Vec3 a = s.previous(), b = s.current();
        return a.m_82549_(b.m_82546_(a).m_82490_(partialTick));
    }

    /** Client tick: re-aims every charging player's ray and drops the others. */
    static void tick(ClientLevel level) {
        Map<Integer, TrackSnapshot> next = new HashMap<>();
        for (AbstractClientPlayer player : level.m_6907_()) {
            if (!isTracked(player)) continue;
            Vec3 eye = player.m_20299_(1f);
            Vec3 end = eye.m_82549_(player.m_20252_(1f).m_82490_(RANGE));
            Vec3 hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player)).m_82450_();
            TrackSnapshot old = tracks.get(player.m_19879_());
            next.put(player.m_19879_(), new TrackSnapshot(old == null ? hit : old.current(), hit));
        }
        tracks.clear();
        tracks.putAll(next);
    }

    static void reset() {
        tracks.clear();
    }
}
