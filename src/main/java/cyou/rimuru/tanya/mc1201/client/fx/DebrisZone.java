/*
 * The rubble thrown out of one shot's crater (shots that carve terrain, flag 64). advance works in
 * time slices: it samples the client level's columns in the crater before the server carves them,
 * gives each piece a launch and a landing found against the terrain, then orders the pieces by size
 * and packs the table tanya_debris.vsh reads (four RGBA32F texels per piece: start + size, velocity
 * + launch time, landing + landing time, atlas uv + light + spin; column i % WIDTH, rows
 * (i / WIDTH) * 4 + r). refresh uploads it once packed; collect evaluates the shader's motion on
 * the CPU. Times are in the shader's clock (seconds after the detonation), offsets relative to pos.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.shot.ChunkHeights;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class DebrisZone {
    /** Motion constants shared with tanya_debris.vsh (DRAG, REST, SHRINK, LIE are its defines). */
    static final float DRAG = 0.3F, REST = 10.5F, SHRINK = 0.5F, LIE = 0.15F, GRAVITY = 16.0F;
    static final int WIDTH = 1024;
    private static final int MAX_PIECES = 1536;
    private static final float MAX_LIFETIME = 20.0F, STEP = 0.05F, MAX_FLIGHT = 30.0F;
    /** Floats per piece: start + size, velocity + launch, landing + landing time, uv + light + spin. */
    private static final int STRIDE = 16;
    private static final int SAMPLING = 0, LANDING = 1, DONE = 2;

    public final double posX, posY, posZ;
    private final float radius;
    private final double boost;
    private final Random random;
    private final double spacing;
    private final int cells;
    private int stage = SAMPLING;
    private int cursor;
    private float[] pieces = new float[MAX_PIECES * STRIDE];
    private int built, count;
    private float highest = -Float.MAX_VALUE;
    private float[] table;
    private boolean dirty;
    private int texture;
    private float lifetime;
    private int[] nearest = new int[16];
    private float[] nearestDistanceSq = new float[16];
    private final float[] scratch = new float[3];

    private DebrisZone(ShotData shot) {
        posX = shot.tx();
        posY = shot.groundY();
        posZ = shot.tz();
        radius = shot.blastRadius();
        boost = Mth.m_14008_(Math.sqrt(SpellMath.powerScaled(shot.power(), shot.charge())), 0.6, 2.0);
        random = new Random(shot.seed());
        // Column spacing that keeps the disc under MAX_PIECES pieces.
        spacing = Math.max(1.0, radius * Math.sqrt(Math.PI / MAX_PIECES));
        cells = 2 * (int) (radius / spacing) + 1;
    }

    /** The debris of a shot that carves terrain, else null. */
    public static DebrisZone create(ShotData shot) {
        return shot.hasFlag(64) && shot.blastRadius() > 0 ? new DebrisZone(shot) : null;
    }

    public int getTexture() {
        return texture;
    }

    public int getInstanceCount() {
        return texture == 0 ? 0 : count;
    }

    /** Radius around the centre in which pieces glow hot at first (the shader's Fireball). */
    public float getRadius() {
        return radius;
    }

    /** Clock time the debris shows for: until the last piece has rested and shrunk away. */
    public float getLifetime() {
        return lifetime;
    }

    public boolean isActive() {
        return stage != DONE;
    }

    public void advance(long nanos) {
        long deadline = System.nanoTime() + nanos;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        while (stage != DONE && System.nanoTime() < deadline) {
            if (level == null) {
                stage = DONE;
            } else if (stage == SAMPLING) {
                sampleColumns(level, 16);
            } else {
                land(level, 8);
            }
        }
    }

    private void sampleColumns(ClientLevel level, int batch) {
        int half = cells / 2;
        for (int n = 0; n < batch && cursor < cells * cells; n++, cursor++) {
            int gx = cursor % cells - half, gz = cursor / cells - half;
            double dx = gx * spacing, dz = gz * spacing;
            double along = Math.sqrt(dx * dx + dz * dz);
            if (along > radius || built == MAX_PIECES) continue;
            int bx = Mth.m_14107_(posX + dx), bz = Mth.m_14107_(posZ + dz);
            int top = surface(level, bx, bz);
            if (top == Integer.MIN_VALUE) continue;
            highest = Math.max(highest, top);
            float reach = (float) (along / Math.max(radius, 1.0F));
            double heading = along < 1.0E-3 ? random.nextDouble() * Math.PI * 2.0 : Math.atan2(dz, dx);
            double outward = (3.0 + 9.0 * random.nextDouble()) * (0.4 + reach) * boost;
            int i = built++ * STRIDE;
            pieces[i] = (float) (bx + 0.5 - posX);
            pieces[i + 1] = (float) (top - 0.5 - posY);
            pieces[i + 2] = (float) (bz + 0.5 - posZ);
            pieces[i + 3] = (float) (spacing * (0.45 + 0.35 * random.nextDouble()));
            pieces[i + 4] = (float) (Math.cos(heading) * outward);
            pieces[i + 5] = (float) ((6.0 + 12.0 * random.nextDouble() * (1.0 - 0.5 * reach)) * boost);
            pieces[i + 6] = (float) (Math.sin(heading) * outward);
            // The pieces leave as the blast front crosses the crater.
            pieces[i + 7] = 0.2F * reach + 0.05F * random.nextFloat();
            // A spot of the top block's sprite, and the light above the column (block * 16 + sky).
            BlockState block = level.m_8055_(new BlockPos(bx, top - 1, bz));
            TextureAtlasSprite sprite = Minecraft.m_91087_().m_91289_().m_110907_().m_110882_(block);
            pieces[i + 12] = sprite.m_118409_() + (sprite.m_118410_() - sprite.m_118409_()) * random.nextFloat();
            pieces[i + 13] = sprite.m_118411_() + (sprite.m_118412_() - sprite.m_118411_()) * random.nextFloat();
            BlockPos above = new BlockPos(bx, top, bz);
            pieces[i + 14] = level.m_45517_(LightLayer.BLOCK, above) * 16 + level.m_45517_(LightLayer.SKY, above);
            pieces[i + 15] = (random.nextFloat() * 2.0F - 1.0F) * 6.0F;
        }
        if (cursor >= cells * cells) {
            stage = LANDING;
            cursor = 0;
        }
    }

    /** Steps each piece along its arc until it comes down onto the terrain under it. */
    private void land(ClientLevel level, int batch) {
        for (int n = 0; n < batch && cursor < built; n++, cursor++) {
            int i = cursor * STRIDE;
            float launch = pieces[i + 7], size = pieces[i + 3];
            float flight = MAX_FLIGHT;
            double ground = posY;
            for (float f = STEP; f <= MAX_FLIGHT; f += STEP) {
                flightOffset(i, f, scratch);
                double y = posY + scratch[1];
                double rising = pieces[i + 5] * Math.exp(-DRAG * f) - GRAVITY / DRAG * (1.0 - Math.exp(-DRAG * f));
                if (rising >= 0.0 || y - size * 0.5 > highest) continue;
                int top = surface(level, Mth.m_14107_(posX + scratch[0]), Mth.m_14107_(posZ + scratch[2]));
                ground = top == Integer.MIN_VALUE ? level.m_141937_() : top;
                if (y - size * 0.5 <= ground) {
                    flight = f;
                    break;
                }
            }
            flightOffset(i, flight, scratch);
            pieces[i + 8] = scratch[0];
            pieces[i + 9] = (float) (ground + size * 0.5 - posY);
            pieces[i + 10] = scratch[2];
            pieces[i + 11] = launch + flight;
            lifetime = Math.min(MAX_LIFETIME, Math.max(lifetime, launch + flight + REST + SHRINK));
        }
        if (cursor >= built) pack();
    }

    /** Orders the pieces largest first, since slow GPUs draw only a leading share, and packs the table. */
    private void pack() {
        Integer[] order = new Integer[built];
        for (int i = 0; i < built; i++) order[i] = i;
        Arrays.sort(order, (a, b) -> Float.compare(pieces[b * STRIDE + 3], pieces[a * STRIDE + 3]));
        float[] sorted = new float[built * STRIDE];
        for (int i = 0; i < built; i++) System.arraycopy(pieces, order[i] * STRIDE, sorted, i * STRIDE, STRIDE);
        pieces = sorted;
        int blocks = Math.max(1, (built + WIDTH - 1) / WIDTH);
        table = new float[WIDTH * blocks * 4 * 4];
        for (int p = 0; p < built; p++) {
            for (int row = 0; row < 4; row++) {
                int texel = ((p / WIDTH) * 4 + row) * WIDTH + p % WIDTH;
                System.arraycopy(pieces, p * STRIDE + row * 4, table, texel * 4, 4);
            }
        }
        count = built;
        dirty = built > 0;
        stage = DONE;
    }

    private static int surface(ClientLevel level, int x, int z) {
        LevelChunk chunk = level.m_7726_().m_7587_(x >> 4, z >> 4, ChunkStatus.f_62326_, false);
        return chunk == null ? Integer.MIN_VALUE : ChunkHeights.columnHeight(chunk, x, z, level.m_141937_());
    }

    /** Offset of piece i after flight seconds in the air, with linear drag and gravity. */
    private void flightOffset(int i, float flight, float[] out) {
        double d = (1.0 - Math.exp(-DRAG * flight)) / DRAG;
        out[0] = (float) (pieces[i] + pieces[i + 4] * d);
        out[1] = (float) (pieces[i + 1] + pieces[i + 5] * d + GRAVITY / DRAG * (d - flight));
        out[2] = (float) (pieces[i + 2] + pieces[i + 6] * d);
    }

    /** Offset of piece p at clock t, as tanya_debris.vsh places it. */
    private void offsetAt(int p, float t, float[] out) {
        int i = p * STRIDE;
        if (t >= pieces[i + 11]) {
            out[0] = pieces[i + 8];
            out[1] = pieces[i + 9] - LIE * pieces[i + 3];
            out[2] = pieces[i + 10];
        } else {
            flightOffset(i, Math.max(t, pieces[i + 7]) - pieces[i + 7], out);
        }
    }

    /** Uploads the packed table on the first call after packing; cheap otherwise. */
    public void refresh() {
        if (dirty) {
            texture = DebrisRenderer.uploadTexture(texture, WIDTH, table.length / 4 / WIDTH, table);
            dirty = false;
        }
    }

    /**
     * Writes the pieces nearest the camera at clock t, four floats each (offset from the camera,
     * then t minus the landing time), and returns how many were written.
     */
    public int collect(Vec3 cam, float t, float[] out) {
        int wanted = out.length / 4;
        if (nearest.length != wanted) {
            nearest = new int[wanted];
            nearestDistanceSq = new float[wanted];
        }
        int found = 0;
        for (int p = 0; p < count; p++) {
            if (t > pieces[p * STRIDE + 11] + REST + SHRINK) continue;
            offsetAt(p, t, scratch);
            float dx = (float) (posX + scratch[0] - cam.f_82479_);
            float dy = (float) (posY + scratch[1] - cam.f_82480_);
            float dz = (float) (posZ + scratch[2] - cam.f_82481_);
            float distanceSq = dx * dx + dy * dy + dz * dz;
            if (found == wanted && distanceSq >= nearestDistanceSq[found - 1]) continue;
            int slot = found < wanted ? found++ : found - 1;
            while (slot > 0 && nearestDistanceSq[slot - 1] > distanceSq) {
                nearest[slot] = nearest[slot - 1];
                nearestDistanceSq[slot] = nearestDistanceSq[slot - 1];
                slot--;
            }
            nearest[slot] = p;
            nearestDistanceSq[slot] = distanceSq;
        }
        for (int j = 0; j < found; j++) {
            offsetAt(nearest[j], t, scratch);
            out[j * 4] = (float) (posX + scratch[0] - cam.f_82479_);
            out[j * 4 + 1] = (float) (posY + scratch[1] - cam.f_82480_);
            out[j * 4 + 2] = (float) (posZ + scratch[2] - cam.f_82481_);
            out[j * 4 + 3] = t - pieces[nearest[j] * STRIDE + 11];
        }
        return found;
    }

    public void release() {
        DebrisRenderer.deleteTexture(texture);
        texture = 0;
        pieces = new float[0];
        table = null;
        built = count = 0;
        dirty = false;
        stage = DONE;
    }
}
