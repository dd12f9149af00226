/*
 * Shapes a crater's three carvings around the centre column (burst x/z, surfaceY = the first free Y above the
 * ground): the shell, a bowl of the crater radius with a ragged edge; the core, a deeper pit in its middle;
 * the rim, scattered scorch of the top layer from the crater's edge out to maxDistance, thinning with distance.
 * The seed makes the raggedness repeatable.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.terrain.Carving;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class CraterFactory {

    /** Shell depth at the centre, as a share of the crater radius. */
    private static final double SHELL_DEPTH = 0.35;
    /** Core radius and depth at the centre, as shares of the crater radius. */
    private static final double CORE_RADIUS = 0.4;
    private static final double CORE_DEPTH = 0.6;
    /** Share of the crater radius by which the shell's edge varies column to column. */
    private static final double EDGE_JITTER = 0.08;

    private CraterFactory() {
    }

    /** Phases in shell, core, rim order. */
    public static Carving[] create(ServerLevel level, Vec3 center, int surfaceY, double craterRadius,
                                   double maxDistance, long seed) {
        int x0 = Mth.m_14107_(center.f_82479_);
        int z0 = Mth.m_14107_(center.f_82481_);
        double coreRadius = craterRadius * CORE_RADIUS;
        Carving shell = new Carving(level, x0, z0, surfaceY + (int) craterRadius, craterRadius * (1.0 + EDGE_JITTER),
                (x, z, d) -> {
                    double edge = craterRadius * (1.0 + EDGE_JITTER * (2.0 * noise(x, z, seed) - 1.0));
                    return d > edge ? Integer.MAX_VALUE : bowlFloor(surfaceY, craterRadius * SHELL_DEPTH, d / edge);
                });
        Carving core = new Carving(level, x0, z0, surfaceY - 1, coreRadius,
                (x, z, d) -> bowlFloor(surfaceY, craterRadius * CORE_DEPTH, d / coreRadius));
        Carving rim = new Carving(level, x0, z0, surfaceY + 1, maxDistance, (x, z, d) -> {
            if (d <= craterRadius || maxDistance <= craterRadius) {
                return Integer.MAX_VALUE;
            }
            double fade = 1.0 - (d - craterRadius) / (maxDistance - craterRadius);
            return noise(x, z, ~seed) < 0.5 * fade * fade ? surfaceY - 1 : Integer.MAX_VALUE;
        });
        return new Carving[] {shell, core, rim};
    }

    /** Floor of a bowl {@code depth} deep at its centre, at {@code t} = distance / radius. */
    private static int bowlFloor(int surfaceY, double depth, double t) {
        int blocks = (int) Math.round(depth * (1.0 - t * t));
        return blocks < 1 ? Integer.MAX_VALUE : surfaceY - blocks;
    }

    /** A repeatable value in [0, 1) for the column and seed. */
    private static double noise(int x, int z, long seed) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return ((h ^ (h >>> 31)) >>> 11) * 0x1.0p-53;
    }
}
