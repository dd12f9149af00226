/*
 * Stand-in for the maker's library terrain carving (cyou.rimuru.rimulib.mc1201.terrain.Carving): removes blocks column
 * by column, ring by ring outward from a centre column, as its reach grows. Each column is cut from ceilY down to the
 * floor its profile gives (never the world's bottom layer). Lingering carvings are handed to the library, which
 * keeps ticking them every server tick until done (RimuLib).
 */
package cyou.rimuru.rimulib.mc1201.terrain;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

public class Carving {

    /** Lowest Y to carve in the column at (x, z), {@code distance} from the centre; MAX_VALUE leaves it. */
    @FunctionalInterface
    public interface Profile {
        int floorY(int x, int z, double distance);
    }

    /** Columns the argument-less tick carves at most per call (whole rings). */
    private static final int COLUMNS_PER_TICK = 4096;
    private static final List<Carving> LINGERING = new ArrayList<>();

    private final ServerLevel level;
    private final int centerX, centerZ, ceilY;
    private final double radius;
    private final Profile profile;
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    private int ring;
    private boolean halted;

    public Carving(ServerLevel level, int centerX, int centerZ, int ceilY, double radius, Profile profile) {
        this.level = level;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.ceilY = ceilY;
        this.radius = radius;
        this.profile = profile;
    }

    public boolean done() {
        return halted || ring > radius;
    }

    /** Carves every ring closer than {@code reach}; a reach of 0 or less carves nothing. */
    public void tick(double reach) {
        while (!done() && ring + 1 <= reach) {
            carveRing();
        }
    }

    /** Carves on toward completion, a bounded number of columns per call. */
    public void tick() {
        int columns = 0;
        while (!done() && columns < COLUMNS_PER_TICK) {
            columns += carveRing();
        }
    }

    /** Stops where it is (the server is going down). */
    public void stop() {
        halted = true;
    }

    /** Drops what is not carved yet. */
    public void abandon() {
        halted = true;
    }

    /** Hands an unfinished carving to the library, which finishes it. */
    public static void linger(Carving carving) {
        LINGERING.add(carving);
    }

    /** One server tick of every lingering carving; finished ones are dropped. */
    public static void tickLingering() {
        LINGERING.removeIf(c -> {
            c.tick();
            return c.done();
        });
    }

    /** Stops every lingering carving (server stop). */
    public static void stopLingering() {
        LINGERING.forEach(Carving::stop);
        LINGERING.clear();
    }

    /** Carves the columns whose distance d from the centre lies in [ring, ring + 1); returns their count. */
    private int carveRing() {
        int k = ring++, count = 0;
        for (int dx = -k - 1; dx <= k + 1; dx++) {
            int lo = k * k - dx * dx, hi = (k + 1) * (k + 1) - dx * dx;
            for (int dz = lo <= 0 ? 0 : (int) Math.ceil(Math.sqrt(lo)); dz * dz < hi; dz++) {
                if (dx * dx + dz * dz < k * k) {
                    continue;
                }
                count += carveColumn(dx, dz);
                if (dz != 0) {
                    count += carveColumn(dx, -dz);
                }
            }
        }
        return count;
    }

    private int carveColumn(int dx, int dz) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > radius) {
            return 0;
        }
        int x = centerX + dx, z = centerZ + dz;
        int floor = Math.max(profile.floorY(x, z, d), level.m_141937_() + 1);
        for (int y = ceilY; y >= floor; y--) {
            if (!level.m_8055_(cursor.m_122178_(x, y, z)).m_60795_()) {
                level.m_7731_(cursor, Blocks.AIR, 3);
            }
        }
        return 1;
    }
}
