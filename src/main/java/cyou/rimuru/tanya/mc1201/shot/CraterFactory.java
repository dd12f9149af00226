/*
 * Builds the three carvings of a crater around the burst: a bowl of the given depth whose radius is 1.3 times the
 * depth, its edge wobbled per direction by the seed. The shell is the bowl's bottom layer, the core the bowl above
 * it, the rim the top layer of a ring out to 1.25 times the bowl's edge. Nothing reaches past maxDistance.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.terrain.Carving;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class CraterFactory {

    /** Directions around the centre with their own edge wobble. */
    private static final int SECTORS = 16;
    /** Blocks an unlimited carving tick cuts. */
    private static final int BLOCKS_PER_TICK = 2048;

    private CraterFactory() {
    }

    /** Phases in shell, core, rim order. */
    public static Carving[] create(ServerLevel level, Vec3 center, int surfaceY, double depthScale,
                                   double maxDistance, long seed) {
        Random random = new Random(seed);
        double[] wobble = new double[SECTORS + 1];
        for (int i = 0; i < SECTORS; i++) {
            wobble[i] = 0.9 + 0.2 * random.nextDouble();
        }
        wobble[SECTORS] = wobble[0];
        double radius = Math.min(1.3 * depthScale, maxDistance);
        double outer = radius * 1.1 * 1.25;
        int minY = level.m_141937_();
        List<BlockPos> shell = new ArrayList<>();
        List<BlockPos> core = new ArrayList<>();
        List<BlockPos> rim = new ArrayList<>();
        for (int x = (int) Math.floor(center.f_82479_ - outer); x <= (int) Math.ceil(center.f_82479_ + outer); x++) {
            for (int z = (int) Math.floor(center.f_82481_ - outer); z <= (int) Math.ceil(center.f_82481_ + outer); z++) {
                double dx = x + 0.5 - center.f_82479_;
                double dz = z + 0.5 - center.f_82481_;
                double r = Math.sqrt(dx * dx + dz * dz);
                double turn = (Math.atan2(dz, dx) / (2.0 * Math.PI) + 1.0) % 1.0 * SECTORS;
                int sector = (int) turn;
                double edge = radius * (wobble[sector] + (wobble[sector + 1] - wobble[sector]) * (turn - sector));
                if (r > maxDistance) {
                    continue;
                }
                if (r < edge) {
                    int depth = (int) Math.ceil(depthScale * (1.0 - (r / edge) * (r / edge)));
                    int bottom = Math.max(minY, surfaceY - depth);
                    shell.add(new BlockPos(x, bottom, z));
                    for (int y = bottom + 1; y < surfaceY; y++) {
                        core.add(new BlockPos(x, y, z));
                    }
                } else if (r < edge * 1.25) {
                    rim.add(new BlockPos(x, surfaceY - 1, z));
                }
            }
        }
        return new Carving[] {
                new Carving(level, center, shell, BLOCKS_PER_TICK),
                new Carving(level, center, core, BLOCKS_PER_TICK),
                new Carving(level, center, rim, BLOCKS_PER_TICK)};
    }
}
