/*
 * What each player tracks while charging the rifle: the charge held, and the point in its sight,
 * once per client tick the first block or living entity along its gaze within RANGE blocks. A
 * track keeps its previous point so the HUD can interpolate; it is dropped when the player stops
 * charging or sees nothing.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TrackerLookup {
    private static final double RANGE = 512.0;
    private static final Map<Integer, TrackSnapshot> tracks = new HashMap<>();

    /** The sighted point at the previous and at the current tick. */
    public static final class TrackSnapshot {
        private Vec3 previous, current;

        private TrackSnapshot(Vec3 point) {
            previous = point;
            current = point;
        }
    }

    private TrackerLookup() {
    }

    /** Whether the player is charging a shot: using the rifle. */
    public static boolean isCharging(Player player) {
        return player.m_6117_() && player.m_21211_().m_41720_() instanceof RifleItem;
    }

    /** Ticks the rifle has been used, plus the partial tick. */
    public static float getChargeTicks(Player player, float partialTick) {
        return player.m_21252_() + partialTick;
    }

    public static TrackSnapshot find(int entityId) {
        return tracks.get(entityId);
    }

    public static Vec3 interpolatedPosition(TrackSnapshot s, float partialTick) {
        return s.previous.m_82549_(s.current.m_82546_(s.previous).m_82490_(partialTick));
    }

    /** Client tick: re-aims every charging player's sight and drops the others. */
    static void tick(ClientLevel level) {
        Set<Integer> seen = new HashSet<>();
        for (AbstractClientPlayer player : level.m_6907_()) {
            Vec3 point = isCharging(player) ? sight(level, player) : null;
            if (point == null) continue;
            seen.add(player.m_19879_());
            TrackSnapshot track = tracks.get(player.m_19879_());
            if (track == null) {
                tracks.put(player.m_19879_(), new TrackSnapshot(point));
            } else {
                track.previous = track.current;
                track.current = point;
            }
        }
        tracks.keySet().retainAll(seen);
    }

    private static Vec3 sight(ClientLevel level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        Vec3 hit = block.m_6662_() == HitResult.Type.MISS ? null : block.m_82450_();
        Vec3 reach = hit == null ? end : hit;
        EntityHitResult entity = ProjectileUtil.m_37287_(player, eye, reach,
                player.m_20191_().m_82369_(reach.m_82546_(eye)).m_82400_(1.0),
                e -> e instanceof LivingEntity && e != player && e.m_6084_(), eye.m_82557_(reach));
        return entity != null ? entity.m_82450_() : hit;
    }

    static void reset() {
        tracks.clear();
    }
}
