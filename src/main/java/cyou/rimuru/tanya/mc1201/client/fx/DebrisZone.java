/*
 * The debris of one shot that carved terrain (flag 64): pieces thrown from the crater at the
 * detonation, each with a start point, a launch velocity and time, a size, a spin and an atlas
 * uv. advance finds, a slice of time at a time, where and when each piece lands on the client's
 * terrain; refresh uploads the table the debris shader reads (layout in tanya_debris.vsh: four
 * RGBA32F texels per instance, column i % 1024, rows (i / 1024) * 4 + r), largest pieces first.
 * Times are in the shader's clock: seconds after the detonation.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.shot.ChunkHeights;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class DebrisZone {
    private static final int WIDTH = 1024;
    /** Shader constants: gravity, drag, rest time on the ground, shrink time, how far a resting piece sinks. */
    private static final float GRAVITY = 16f, DRAG = 0.3f, REST = 10.5f, SHRINK = 0.5f;
    /** Flight time step of the landing search, and the longest flight searched. */
    private static final float STEP = 0.05f, MAX_FLIGHT = 20f;

    public final double posX, posY, posZ;
    private final int count;
    private final float blastRadius;
    /** Per piece: start xyz + size, velocity xyz + launch time, landing xyz + landing time, uv, light, spin. */
    private final float[] start, velocity, landing, look;
    private int simulated;
    private boolean dirty = true;
    private int texture;
    private final Map<Long, Integer> heights = new HashMap<>();

    private DebrisZone(ShotData shot) {
        posX = shot.tx();
        posY = shot.groundY();
        posZ = shot.tz();
        blastRadius = shot.blastRadius();
        count = Math.min(4096, Math.max(64, Math.round(blastRadius * 24f)));
        start = new float[count * 4];
        velocity = new float[count * 4];
        landing = new float[count * 4];
        look = new float[count * 4];
        Random random = new Random(shot.seed());
        float[][] pieces = new float[count][];
        for (int i = 0; i < count; i++) {
            // A point of the crater floor, thrown outward and up; smaller pieces fly faster.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double r = Math.sqrt(random.nextDouble()) * blastRadius * 0.8;
            float size = 0.25f + 0.75f * (float) Math.pow(random.nextDouble(), 2.0);
            float speed = (8f + 22f * random.nextFloat()) / (0.6f + size);
            float up = 10f + 25f * random.nextFloat();
            pieces[i] = new float[]{
                    (float) (Math.cos(angle) * r), -1f - 2f * random.nextFloat(), (float) (Math.sin(angle) * r), size,
                    (float) Math.cos(angle) * speed, up, (float) Math.sin(angle) * speed, 0.5f * random.nextFloat(),
                    random.nextFloat(), random.nextFloat(), 15f, (random.nextFloat() * 2f - 1f) * 6f};
        }
        Arrays.sort(pieces, (a, b) -> Float.compare(b[3], a[3]));
        for (int i = 0; i < count; i++) {
            System.arraycopy(pieces[i], 0, start, i * 4, 4);
            System.arraycopy(pieces[i], 4, velocity, i * 4, 4);
            System.arraycopy(pieces[i], 8, look, i * 4, 4);
            // Until simulated, a piece is taken to land where it was thrown from, one flight later.
            landing[i * 4] = start[i * 4];
            landing[i * 4 + 1] = start[i * 4 + 1];
            landing[i * 4 + 2] = start[i * 4 + 2];
            landing[i * 4 + 3] = Float.MAX_VALUE;
        }
    }

    /** The debris of a shot, or null when it carved no terrain. */
    public static DebrisZone create(ShotData shot) {
        return shot.hasFlag(64) && shot.blastRadius() > 0f ? new DebrisZone(shot) : null;
    }

    public void release() {
        DebrisRenderer.deleteTexture(texture);
        texture = 0;
        simulated = count;
        heights.clear();
    }

    /** True while some piece's landing is still unknown. */
    public boolean isActive() {
        return simulated < count;
    }

    /** Finds landings, piece by piece in table order, until nanos have passed. */
    public void advance(long nanos) {
        long deadline = System.nanoTime() + nanos;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        while (simulated < count && System.nanoTime() < deadline) {
            land(level, simulated++);
            dirty = true;
        }
    }

    private void land(ClientLevel level, int i) {
        int o = i * 4;
        float size = start[o + 3];
        for (float f = STEP; f <= MAX_FLIGHT; f += STEP) {
            float d = (1f - (float) Math.exp(-DRAG * f)) / DRAG;
            float x = start[o] + velocity[o] * d;
            float y = start[o + 1] + velocity[o + 1] * d + GRAVITY / DRAG * (d - f);
            float z = start[o + 2] + velocity[o + 2] * d;
            float vy = velocity[o + 1] * (float) Math.exp(-DRAG * f) - GRAVITY / DRAG * (1f - (float) Math.exp(-DRAG * f));
            float ground = groundAt(level, x, z);
            if (vy < 0f && y <= ground + 0.5f * size) {
                landing[o] = x;
                landing[o + 1] = ground + 0.5f * size;
                landing[o + 2] = z;
                landing[o + 3] = velocity[o + 3] + f;
                return;
            }
        }
        landing[o + 3] = velocity[o + 3] + MAX_FLIGHT;
    }

    /** Surface height relative to posY at an offset, from the client's chunks (cached per column). */
    private float groundAt(ClientLevel level, float dx, float dz) {
        int bx = (int) Math.floor(posX + dx), bz = (int) Math.floor(posZ + dz);
        long key = ((long) bx << 32) ^ (bz & 0xFFFFFFFFL);
        Integer h = heights.get(key);
        if (h == null) {
            LevelChunk chunk = level.m_7726_().m_7587_(bx >> 4, bz >> 4,
                    net.minecraft.world.level.chunk.ChunkStatus.f_62326_, false);
            int top = chunk == null ? Integer.MIN_VALUE : ChunkHeights.columnHeight(chunk, bx, bz, level.m_141937_());
            h = top == Integer.MIN_VALUE ? level.m_141937_() : top;
            heights.put(key, h);
        }
        return (float) (h - posY);
    }

    /** Uploads the table when landings changed since the last upload. */
    public void refresh() {
        if (!dirty) return;
        int w = Math.min(count, WIDTH), h = (count + WIDTH - 1) / WIDTH * 4;
        float[] table = new float[w * h * 4];
        for (int i = 0; i < count; i++) {
            int col = i % WIDTH, row = i / WIDTH * 4;
            System.arraycopy(start, i * 4, table, (row * w + col) * 4, 4);
            System.arraycopy(velocity, i * 4, table, ((row + 1) * w + col) * 4, 4);
            System.arraycopy(landing, i * 4, table, ((row + 2) * w + col) * 4, 4);
            System.arraycopy(look, i * 4, table, ((row + 3) * w + col) * 4, 4);
        }
        texture = DebrisRenderer.uploadTexture(texture, w, h, table);
        dirty = false;
    }

    /**
     * Writes the landed pieces nearest cam, at most out.length / 4, as x, y, z relative to cam and
     * then the time since the piece landed (t minus its landing time); returns how many it wrote.
     */
    public int collect(Vec3 cam, float t, float[] out) {
        int max = out.length / 4, n = 0;
        float[] dist = new float[max];
        for (int i = 0; i < simulated; i++) {
            int o = i * 4;
            float gap = t - landing[o + 3];
            if (gap < 0f) continue;
            float x = (float) (posX + landing[o] - cam.f_82479_);
            float y = (float) (posY + landing[o + 1] - cam.f_82480_);
            float z = (float) (posZ + landing[o + 2] - cam.f_82481_);
            float d = x * x + y * y + z * z;
            // Insertion into the sorted nearest list.
            int at = n < max ? n++ : max;
            while (at > 0 && dist[at - 1] > d) {
                if (at < max) {
                    dist[at] = dist[at - 1];
                    System.arraycopy(out, (at - 1) * 4, out, at * 4, 4);
                }
                at--;
            }
            if (at < max) {
                dist[at] = d;
                out[at * 4] = x;
                out[at * 4 + 1] = y;
                out[at * 4 + 2] = z;
                out[at * 4 + 3] = gap;
            }
        }
        return n;
    }

    public int getInstanceCount() {
        return count;
    }

    public int getTexture() {
        return texture;
    }

    /** Radius of the fireball the hottest pieces glow in: the blast radius. */
    public float getBrightness() {
        return blastRadius;
    }

    /** Clock range the debris shows in: until the last landed piece has rested and shrunk away. */
    public float getRange() {
        float last = 0f;
        for (int i = 0; i < count; i++) {
            last = Math.max(last, landing[i * 4 + 3] == Float.MAX_VALUE ? velocity[i * 4 + 3] + MAX_FLIGHT : landing[i * 4 + 3]);
        }
        return last + REST + SHRINK;
    }
}
