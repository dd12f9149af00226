/*
 * Shapes a crater's three carvings around the centre column (target x/z, centerY = the first air
 * block above the ground): the shell, a bowl of the crater radius with a ragged edge; the core, a
 * deeper pit in its middle; the rim, scattered scorch of the top layer from the crater's edge out to
 * the clamped range, thinning with distance. The seed makes the raggedness repeatable.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.terrain.Carving;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

public final class CarvingFactory {

    /** Shell depth at the centre, as a share of the crater radius. */
    private static final double SHELL_DEPTH = 0.35;
    /** Core radius and depth at the centre, as shares of the crater radius. */
    private static final double CORE_RADIUS = 0.4;
    private static final double CORE_DEPTH = 0.6;
    /** Share of the crater radius by which the shell's edge varies column to column. */
    private static final double EDGE_JITTER = 0.08;

    private CarvingFactory() {}

    /** The shell, core and rim carvings, in that order. */
    public static Carving[] create(class_3218 world, class_243 center, int centerY, double craterRadius,
            double maxRange, long seed) {
        int x0 = class_3532.method_15357(center.field_1352);
        int z0 = class_3532.method_15357(center.field_1350);
        double coreRadius = craterRadius * CORE_RADIUS;
        Carving shell = new Carving(world, x0, z0, centerY + (int) craterRadius, craterRadius * (1.0 + EDGE_JITTER),
                (x, z, d) -> {
                    double edge = craterRadius * (1.0 + EDGE_JITTER * (2.0 * noise(x, z, seed) - 1.0));
                    return d > edge ? Integer.MAX_VALUE : bowlFloor(centerY, craterRadius * SHELL_DEPTH, d / edge);
                });
        Carving core = new Carving(world, x0, z0, centerY - 1, coreRadius,
                (x, z, d) -> bowlFloor(centerY, craterRadius * CORE_DEPTH, d / coreRadius));
        Carving rim = new Carving(world, x0, z0, centerY + 1, maxRange, (x, z, d) -> {
            if (d <= craterRadius || maxRange <= craterRadius) return Integer.MAX_VALUE;
            double fade = 1.0 - (d - craterRadius) / (maxRange - craterRadius);
            return noise(x, z, ~seed) < 0.5 * fade * fade ? centerY - 1 : Integer.MAX_VALUE;
        });
        return new Carving[] {shell, core, rim};
    }

    /** Floor of a bowl {@code depth} deep at its centre, at {@code t} = distance / radius. */
    private static int bowlFloor(int centerY, double depth, double t) {
        int blocks = (int) Math.round(depth * (1.0 - t * t));
        return blocks < 1 ? Integer.MAX_VALUE : centerY - blocks;
    }

    /** A repeatable value in [0, 1) for the column and seed. */
    private static double noise(int x, int z, long seed) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return ((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53;
    }
}
