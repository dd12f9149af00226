/*
 * Stand-in for the maker's library rimulib: the bulwark keeps, per world, the threats warned of and
 * the wards (spheres) that shelter whatever stands inside them.
 */
package cyou.rimuru.rimulib.bulwark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class Bulwark {
    private static final Map<class_3218, List<Threat>> THREATS = new WeakHashMap<>();
    private static final Map<class_3218, List<double[]>> WARDS = new WeakHashMap<>();

    private Bulwark() {}

    public static void warn(class_3218 world, Threat threat) {
        THREATS.computeIfAbsent(world, w -> new ArrayList<>()).add(threat);
    }

    public static List<Threat> threats(class_3218 world) {
        return THREATS.getOrDefault(world, List.of());
    }

    public static void ward(class_3218 world, class_243 center, double radius) {
        WARDS.computeIfAbsent(world, w -> new ArrayList<>())
                .add(new double[] {center.field_1352, center.field_1351, center.field_1350, radius});
    }

    /** The wards of that world: centre x, y, z and radius each, as the library syncs them to clients. */
    public static List<double[]> wards(class_3218 world) {
        return WARDS.getOrDefault(world, List.of());
    }

    public static boolean shelters(class_3218 world, class_243 pos) {
        for (double[] w : WARDS.getOrDefault(world, List.of())) {
            if (pos.method_1025(new class_243(w[0], w[1], w[2])) <= w[3] * w[3]) return true;
        }
        return false;
    }
}
