/*
 * Stand-in for the maker's library terrain carving (cyou.rimuru.rimulib.mc1201.terrain.Carving): a set of blocks
 * turned into air nearest the centre first. tick(reach) carves every block within reach of the centre, tick()
 * carves the next batch whatever the distance; stop and abandon end it where it is. Lingering carvings are handed
 * to the library, which keeps ticking them every server tick until done (RimuLib).
 */
package cyou.rimuru.rimulib.mc1201.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class Carving {

    private static final List<Carving> LINGERING = new ArrayList<>();

    private final ServerLevel level;
    private final List<BlockPos> blocks;
    private final double[] distance;
    private final int perTick;
    private int next;
    private boolean ended;

    public Carving(ServerLevel level, Vec3 center, List<BlockPos> blocks, int perTick) {
        this.level = level;
        this.perTick = perTick;
        this.blocks = new ArrayList<>(blocks);
        this.blocks.sort(Comparator.comparingDouble(p -> dist(center, p)));
        this.distance = new double[this.blocks.size()];
        for (int i = 0; i < distance.length; i++) {
            distance[i] = dist(center, this.blocks.get(i));
        }
    }

    private static double dist(Vec3 c, BlockPos p) {
        return c.m_82554_(new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5));
    }

    /** Carves every block within {@code reach} of the centre. */
    public void tick(double reach) {
        while (!done() && distance[next] <= reach) {
            carveNext();
        }
    }

    /** Carves the next batch. */
    public void tick() {
        for (int i = 0; i < perTick && !done(); i++) {
            carveNext();
        }
    }

    private void carveNext() {
        level.m_7731_(blocks.get(next++), Blocks.AIR, 3);
    }

    public boolean done() {
        return ended || next >= blocks.size();
    }

    /** Stops where it is (the server is going down). */
    public void stop() {
        ended = true;
    }

    /** Drops the blocks not carved yet. */
    public void abandon() {
        ended = true;
    }

    /** Blocks in this carving. */
    public int size() {
        return blocks.size();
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

    public static List<Carving> lingering() {
        return LINGERING;
    }
}
