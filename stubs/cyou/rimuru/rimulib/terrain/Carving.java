/*
 * Stand-in for the maker's library rimulib: a carving removes blocks column by column, ring by ring
 * outward from a centre column, as its reach grows. Each column is cut from ceilY down to the floor
 * its profile gives (never the world's bottom layer). A lingering carving keeps being ticked on the
 * server tick until done.
 */
package cyou.rimuru.rimulib.terrain;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class Carving {
    /** Lowest Y to carve in the column at (x, z), {@code distance} from the centre; MAX_VALUE leaves it. */
    @FunctionalInterface
    public interface Profile {
        int floorY(int x, int z, double distance);
    }

    /** Columns the argument-less tick carves at most per call (whole rings). */
    private static final int COLUMNS_PER_TICK = 4096;
    private static final List<Carving> LINGERING = new ArrayList<>();
    private static boolean hooked;

    private final class_3218 world;
    private final int centerX, centerZ, ceilY;
    private final double radius;
    private final Profile profile;
    private final class_2338.class_2339 cursor = new class_2338.class_2339();
    private int ring;
    private boolean halted;

    public Carving(class_3218 world, int centerX, int centerZ, int ceilY, double radius, Profile profile) {
        this.world = world;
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
        while (!done() && ring + 1 <= reach) carveRing();
    }

    /** Carves on toward completion, a bounded number of columns per call. */
    public void tick() {
        int columns = 0;
        while (!done() && columns < COLUMNS_PER_TICK) columns += carveRing();
    }

    public void stop() {
        halted = true;
    }

    public void abandon() {
        halted = true;
    }

    public static void linger(Carving carving) {
        if (!hooked) {
            hooked = true;
            ServerTickEvents.END_SERVER_TICK.register(Carving::tickLingering);
        }
        LINGERING.add(carving);
    }

    private static void tickLingering(MinecraftServer server) {
        LINGERING.removeIf(c -> {
            if (c.world.method_8503() == server) c.tick();
            return c.done();
        });
    }

    /** Carves the columns whose distance d from the centre lies in [ring, ring + 1); returns their count. */
    private int carveRing() {
        int k = ring++, count = 0;
        for (int dx = -k - 1; dx <= k + 1; dx++) {
            int lo = k * k - dx * dx, hi = (k + 1) * (k + 1) - dx * dx;
            for (int dz = lo <= 0 ? 0 : (int) Math.ceil(Math.sqrt(lo)); dz * dz < hi; dz++) {
                if (dx * dx + dz * dz < k * k) continue;
                count += carveColumn(dx, dz);
                if (dz != 0) count += carveColumn(dx, -dz);
            }
        }
        return count;
    }

    private int carveColumn(int dx, int dz) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > radius) return 0;
        int x = centerX + dx, z = centerZ + dz;
        int floor = Math.max(profile.floorY(x, z, d), world.method_31607() + 1);
        for (int y = ceilY; y >= floor; y--) {
            if (!world.method_8320(cursor.method_10103(x, y, z)).method_26215()) world.method_8650(cursor, false);
        }
        return 1;
    }
}
