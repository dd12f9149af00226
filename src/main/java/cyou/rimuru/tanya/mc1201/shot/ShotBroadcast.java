/*
 * Delivers shot payloads to every player in a level within a radius of a point, never below 512
 * blocks, and reads the game rule that decides whether shots may carve terrain. playersNear is the
 * shared distance filter for both broadcast and ExplosionFormula's own spawn sends.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;

/**
 * Shot delivery: sends payloads to the players within range of a point and
 * reads the game rule that allows terrain damage.
 */
public final class ShotBroadcast {

    /** Minimum broadcast radius. */
    public static final double BROADCAST_RANGE = 512.0;

    private ShotBroadcast() {
    }

    /** Whether the level's game rule allows shots to break terrain. */
    public static boolean isRuleEnabled(ServerLevel level) {
        return level.m_46469_().m_46207_(GameRules.f_46132_);
    }

    public static void broadcast(ServerLevel level, Vec3 origin, double shotRange,
                                 Object payload) {
        // Example: a shot range of 432 is raised to 512, while 864 is used as given.
        double radius = Math.max(shotRange, BROADCAST_RANGE);
        for (ServerPlayer player : playersNear(level, origin, radius)) {
            RimuNet.send(player, payload);
        }
    }

    public static List<ServerPlayer> playersNear(ServerLevel level, Vec3 origin,
                                                 double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            // Squared distances avoid a square root; a player exactly on the radius is included.
            if (player.m_20182_().m_82557_(origin) <= radius * radius) {
                out.add(player);
            }
        }
        return out;
    }

    /** The players tracking the owner's chunk. */
    public static List<ServerPlayer> trackingPlayers(ServerPlayer owner) {
        return owner.m_284548_().m_7726_().f_8325_
                .m_183262_(owner.m_146902_(), false);
    }
}
