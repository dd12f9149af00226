/*
 * Two helpers shared by the shot spells: a game-rule check read before any crater is dug, and a
 * packet fan-out to every player within a radius that never drops below broadcastRange.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.net.RimuNet;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1928;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Shared helpers for broadcasting shots and for the game rule that gates
 * terrain changes.
 */
public final class ShotBroadcast {

    /** Recipients of any broadcast are always searched within at least this radius. */
    public static final double broadcastRange = 512.0;

    private ShotBroadcast() {}

    /**
     * Whether this world's game rule lets the shot modify terrain.
     *
     * @param world the server world the shot takes place in
     * @return whether the shot may affect the terrain
     */
    public static boolean canAffectWorld(class_3218 world) {
        // The rule is read from the world's game rules on every call.
        return world.method_64395().method_76185(class_1928.field_19388);
    }

    /**
     * Sends {@code packet} to every player close enough to see it. The search range is
     * the larger of the shot's own reach and {@link #broadcastRange}.
     *
     * @param world the server world the shot takes place in
     * @param pos the center of the broadcast area
     * @param range the range that the effect spans
     * @param packet the packet that is broadcast to the players
     */
    public static void broadcastNear(class_3218 world, class_243 pos, double range, class_8710 packet) {
        // Example: a range of 300 still searches 512 blocks, while 800 searches 800.
        for (class_3222 recipient : PlayerLookup.around(world, pos, Math.max(range, broadcastRange))) {
            RimuNet.send(recipient, packet);
        }
    }
}
