/* Stand-in for Minecraft's ProjectileUtil (intermediary class_1675). */
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /**
     * raycast: the nearest entity in {@code box} passing {@code filter}, other than the shooter,
     * whose box the segment enters closer than sqrt(maxDistSq); null when there is none.
     */
    public static class_3966 method_18075(class_1297 shooter, class_243 start, class_243 end, class_238 box,
            Predicate<class_1297> filter, double maxDistSq) {
        double best = maxDistSq;
        class_3966 found = null;
        for (class_1297 e : shooter.method_37908().method_8390(class_1297.class, box, e -> e != shooter && filter.test(e))) {
            class_238 hitBox = e.method_5829().method_1014(e.method_5871());
            Optional<class_243> hit = hitBox.method_1006(start) ? Optional.of(start) : hitBox.method_992(start, end);
            if (hit.isEmpty()) continue;
            double d = start.method_1025(hit.get());
            if (d < best) {
                best = d;
                found = new class_3966(hit.get());
            }
        }
        return found;
    }
}
