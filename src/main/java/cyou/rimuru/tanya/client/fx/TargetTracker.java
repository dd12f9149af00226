/*
 * The point each charging player has in sight: once per client tick, the first block or living
 * entity along the player's gaze within RANGE blocks. A target keeps its previous point so
 * positionOf can interpolate; it is dropped when the player stops charging or sees nothing.
 */
package cyou.rimuru.tanya.client.fx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_742;

/** Sighted targets of players, by entity id. */
public final class TargetTracker {
    private static final double RANGE = 512.0;
    private static final Map<Integer, Target> targets = new HashMap<>();

    /** A sighted point at the last two ticks. */
    public static final class Target {
        private class_243 previous;
        private class_243 current;

        private Target(class_243 point) {
            previous = point;
            current = point;
        }
    }

    private TargetTracker() {
    }

    static Target targetOf(int playerEntityId) {
        return targets.get(playerEntityId);
    }

    static class_243 positionOf(Target target, float partialTick) {
        return target.previous.method_1019(target.current.method_1020(target.previous).method_1021(partialTick));
    }

    public static void tick(class_310 client) {
        class_638 world = client.field_1687;
        if (world == null) {
            targets.clear();
            return;
        }
        Set<Integer> seen = new HashSet<>();
        for (class_742 player : world.method_18456()) {
            class_243 point = ChargeState.isCharging(player) ? sight(world, player) : null;
            if (point == null) {
                continue;
            }
            seen.add(player.method_5628());
            Target target = targets.get(player.method_5628());
            if (target == null) {
                targets.put(player.method_5628(), new Target(point));
            } else {
                target.previous = target.current;
                target.current = point;
            }
        }
        targets.keySet().retainAll(seen);
    }

    private static class_243 sight(class_638 world, class_742 player) {
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5720().method_1021(RANGE));
        class_3965 block = world.method_17742(new class_3959(eye, end,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1347, player));
        class_243 hit = block.method_17783() == class_239.class_240.field_1333 ? null : block.method_17784();
        class_243 reach = hit == null ? end : hit;
        class_3966 entity = class_1675.method_18075(player, eye, reach,
            player.method_5829().method_18804(reach.method_1020(eye)).method_1014(1.0),
            e -> e instanceof class_1309 && e != player && e.method_5805(), eye.method_1025(reach));
        return entity != null ? entity.method_17784() : hit;
    }

    public static void clear() {
        targets.clear();
    }
}
