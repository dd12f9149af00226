/*
 * Stand-in for Minecraft's World (intermediary class_1937): a flat block world (solid from the bottom
 * Y up to a top layer, air above; single blocks can be changed), the loaded chunks (a square around
 * chunk 0,0), the entities, the game time and a block raycast.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 {
    private final boolean client;
    private final int bottomY;
    private final int topSolidY;
    private final int chunkRadius;
    private final Map<Long, class_2680> changed = new HashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    protected final List<class_1297> entities = new ArrayList<>();
    private final class_8109 damageSources = new class_8109();
    private int lastEntityId;
    /** Blocks that were not air and were removed (stand-in counter for the hosts). */
    public int removedBlocks;
    protected long time;

    protected class_1937(boolean client, int bottomY, int topSolidY, int chunkRadius) {
        this.client = client;
        this.bottomY = bottomY;
        this.topSolidY = topSolidY;
        this.chunkRadius = chunkRadius;
    }

    public boolean method_8608() { return client; }
    public int method_31607() { return bottomY; }
    public long method_8510() { return time; }
    public class_8109 method_48963() { return damageSources; }

    int nextEntityId() { return ++lastEntityId; }

    public class_2818 loadedChunk(int cx, int cz) {
        if (Math.abs(cx) > chunkRadius || Math.abs(cz) > chunkRadius) return null;
        return chunks.computeIfAbsent(((long) cx << 32) ^ (cz & 0xFFFFFFFFL), k -> new class_2818(this, cx, cz));
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public class_2680 method_8320(class_2338 pos) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (loadedChunk(x >> 4, z >> 4) == null) return class_2680.AIR;
        class_2680 state = changed.get(key(x, y, z));
        if (state != null) return state;
        return y >= bottomY && y <= topSolidY ? class_2680.STONE : class_2680.AIR;
    }

    /**
     * Stores the state with no neighbour updates, whereas Minecraft's setBlockState returns false
     * outside the height limit; this one accepts any Y in a loaded chunk.
     */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (loadedChunk(pos.method_10263() >> 4, pos.method_10260() >> 4) == null) return false;
        changed.put(key(pos.method_10263(), pos.method_10264(), pos.method_10260()), state);
        return true;
    }

    /** removeBlock: sets air; counts the block when it was not air. */
    public boolean method_8650(class_2338 pos, boolean move) {
        boolean wasBlock = !method_8320(pos).method_26215();
        if (!method_8501(pos, class_2680.AIR)) return false;
        if (wasBlock) removedBlocks++;
        return true;
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) { return entities.add(entity); }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id && !e.method_31481()) return e;
        return null;
    }

    public abstract List<? extends class_1657> method_18456();

    /** getEntitiesByClass: entities of that class, not removed, whose box meets {@code box}. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (!e.method_31481() && type.isInstance(e) && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** raycast: the first block with a collision shape (or, with ANY, a fluid) the segment enters. */
    public class_3965 method_17742(class_3959 ctx) {
        class_243 s = ctx.start, e = ctx.end;
        double[] o = {s.field_1352, s.field_1351, s.field_1350};
        double[] d = {e.field_1352 - o[0], e.field_1351 - o[1], e.field_1350 - o[2]};
        int[] b = {class_3532.method_15357(o[0]), class_3532.method_15357(o[1]), class_3532.method_15357(o[2])};
        int[] step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            tDelta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[i]);
            tMax[i] = step[i] == 0 ? Double.MAX_VALUE
                    : (step[i] > 0 ? b[i] + 1 - o[i] : o[i] - b[i]) * tDelta[i];
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        double t = 0.0;
        while (t <= 1.0) {
            class_2680 state = method_8320(cursor.method_10103(b[0], b[1], b[2]));
            if (state.method_51366() || ctx.fluid == class_3959.class_242.field_1347 && !state.method_26227().method_15769()) {
                return new class_3965(new class_243(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t), false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            b[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        return new class_3965(e, true);
    }
}
