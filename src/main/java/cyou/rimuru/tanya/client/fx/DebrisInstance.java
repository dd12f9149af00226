/*
 * The rubble thrown out of one cast's crater. create keeps only shots that carve terrain (flag
 * 64). simulate works in time slices: it samples the client world's columns in the crater before
 * the server carves them (each piece takes its block's sprite and the light above it), gives each
 * piece a launch and a landing found against the terrain, then orders the pieces by size and packs
 * the table that tanya_debris.vsh reads. activate uploads the table once it is packed; collect
 * evaluates the same motion as the shader on the CPU.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.shot.ShotMath;
import cyou.rimuru.tanya.shot.TerrainHeight;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.class_1058;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Debris pieces of one cast and their instance table. Times are cast progress units (seconds
 * after the detonation), offsets are relative to posX/Y/Z.
 */
public final class DebrisInstance {
    /** Motion constants shared with tanya_debris.vsh (DRAG, REST, SHRINK, LIE are its defines). */
    static final float DRAG = 0.3F;
    static final float REST = 10.5F;
    static final float SHRINK = 0.5F;
    static final float LIE = 0.15F;
    static final float GRAVITY = 16.0F;
    /** Table width in texels; each block of WIDTH pieces takes four rows. */
    static final int WIDTH = 1024;
    private static final int MAX_PIECES = 1536;
    private static final float MAX_LIFETIME = 20.0F;
    private static final float STEP = 0.05F;
    private static final float MAX_FLIGHT = 30.0F;
    /** Floats per piece: start+size, velocity+launch, landing+land time, uv+light+spin. */
    private static final int STRIDE = 16;

    private static final int SAMPLING = 0;
    private static final int LANDING = 1;
    private static final int DONE = 2;

    public final double posX;
    public final double posY;
    public final double posZ;
    private final float radius;
    private final double boost;
    private final Random random;
    private final double spacing;
    private final int cells;
    private int stage = SAMPLING;
    private int cursor;
    private float[] pieces = new float[MAX_PIECES * STRIDE];
    private int built;
    private int count;
    private float highest = -Float.MAX_VALUE;
    private float[] table;
    private boolean dirty;
    private int textureId;
    private float lifetime;
    private int[] nearest = new int[16];
    private float[] nearestDistanceSq = new float[16];
    private final float[] scratch = new float[3];

    private DebrisInstance(ShotPacket shot) {
        this.posX = shot.target().field_1352;
        this.posY = shot.groundY();
        this.posZ = shot.target().field_1350;
        this.radius = shot.radius();
        this.boost = class_3532.method_15350(Math.sqrt(ShotMath.scaledPower(shot.charge(), shot.scale())), 0.6, 2.0);
        this.random = new Random(shot.seed());
        // Column spacing that keeps the disc under MAX_PIECES pieces.
        this.spacing = Math.max(1.0, radius * Math.sqrt(Math.PI / MAX_PIECES));
        this.cells = 2 * (int) (radius / spacing) + 1;
    }

    /** Debris for a shot that carves terrain, else null. */
    public static DebrisInstance create(ShotPacket shot) {
        return shot.hasFlag(64) && shot.radius() > 0 ? new DebrisInstance(shot) : null;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getCount() {
        return textureId == 0 ? 0 : count;
    }

    /** Radius around the centre in which pieces glow hot at first (the shader's Fireball). */
    public float getRadius() {
        return radius;
    }

    public float getLifetime() {
        return lifetime;
    }

    public boolean isSimulating() {
        return stage != DONE;
    }

    public void simulate(long nanos) {
        long deadline = System.nanoTime() + nanos;
        class_638 world = class_310.method_1551().field_1687;
        while (stage != DONE && System.nanoTime() < deadline) {
            if (world == null) {
                stage = DONE;
            } else if (stage == SAMPLING) {
                sampleColumns(world, 16);
            } else if (stage == LANDING) {
                land(world, 8);
            }
        }
    }

    private void sampleColumns(class_638 world, int batch) {
        int half = cells / 2;
        for (int n = 0; n < batch && cursor < cells * cells; n++, cursor++) {
            int gx = cursor % cells - half;
            int gz = cursor / cells - half;
            double dx = gx * spacing;
            double dz = gz * spacing;
            double along = Math.sqrt(dx * dx + dz * dz);
            if (along > radius || built == MAX_PIECES) {
                continue;
            }
            int bx = class_3532.method_15357(posX + dx);
            int bz = class_3532.method_15357(posZ + dz);
            int top = surface(world, bx, bz);
            if (top == Integer.MIN_VALUE) {
                continue;
            }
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
            // A spot of the top block's sprite in the block atlas, and the light above that block.
            class_1058 sprite = class_310.method_1551().method_1541().method_3351()
                    .method_3339(world.method_8320(new class_2338(bx, top - 1, bz)));
            class_2338 above = new class_2338(bx, top, bz);
            pieces[i + 12] = sprite.method_4594() + (sprite.method_4577() - sprite.method_4594()) * random.nextFloat();
            pieces[i + 13] = sprite.method_4593() + (sprite.method_4575() - sprite.method_4593()) * random.nextFloat();
            pieces[i + 14] = world.method_8314(class_1944.field_9282, above) * 16 + world.method_8314(class_1944.field_9284, above);
            pieces[i + 15] = (random.nextFloat() * 2.0F - 1.0F) * 6.0F;
        }
        if (cursor >= cells * cells) {
            stage = LANDING;
            cursor = 0;
        }
    }

    /** Steps each piece along its arc until it comes down onto the terrain under it. */
    private void land(class_638 world, int batch) {
        for (int n = 0; n < batch && cursor < built; n++, cursor++) {
            int i = cursor * STRIDE;
            float launch = pieces[i + 7];
            float size = pieces[i + 3];
            float flight = MAX_FLIGHT;
            double ground = posY;
            for (float f = STEP; f <= MAX_FLIGHT; f += STEP) {
                flightOffset(i, f, scratch);
                double y = posY + scratch[1];
                double rising = pieces[i + 5] * Math.exp(-DRAG * f) - GRAVITY / DRAG * (1.0 - Math.exp(-DRAG * f));
                if (rising >= 0.0 || y - size * 0.5 > highest) {
                    continue;
                }
                int top = surface(world, class_3532.method_15357(posX + scratch[0]), class_3532.method_15357(posZ + scratch[2]));
                ground = top == Integer.MIN_VALUE ? world.method_31607() : top;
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
        if (cursor >= built) {
            pack();
        }
    }

    /** Orders the pieces largest first, since slow GPUs draw only a leading share, and packs the table. */
    private void pack() {
        Integer[] order = new Integer[built];
        for (int i = 0; i < built; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Float.compare(pieces[b * STRIDE + 3], pieces[a * STRIDE + 3]));
        float[] sorted = new float[built * STRIDE];
        for (int i = 0; i < built; i++) {
            System.arraycopy(pieces, order[i] * STRIDE, sorted, i * STRIDE, STRIDE);
        }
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

    private static int surface(class_638 world, int x, int z) {
        class_2818 chunk = world.method_2935().method_2857(x >> 4, z >> 4, class_2806.field_12803, false);
        return chunk == null ? Integer.MIN_VALUE : TerrainHeight.sample(chunk, x, z, world.method_31607());
    }

    /** Offset of piece i after flight seconds in the air, with linear drag and gravity. */
    private void flightOffset(int i, float flight, float[] out) {
        double d = (1.0 - Math.exp(-DRAG * flight)) / DRAG;
        out[0] = (float) (pieces[i] + pieces[i + 4] * d);
        out[1] = (float) (pieces[i + 1] + pieces[i + 5] * d + GRAVITY / DRAG * (d - flight));
        out[2] = (float) (pieces[i + 2] + pieces[i + 6] * d);
    }

    /** Offset of piece p at cast progress t, as tanya_debris.vsh places it. */
    void offsetAt(int p, float t, float[] out) {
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
    public void activate() {
        if (dirty) {
            textureId = DebrisRenderer.uploadTexture(textureId, WIDTH, table.length / 4 / WIDTH, table);
            dirty = false;
        }
    }

    /**
     * Writes the pieces nearest the camera at this progress, four floats each (offset from the
     * camera, then progress minus landing time), and returns how many were written.
     */
    public int collect(class_243 camera, float progress, float[] out) {
        int wanted = out.length / 4;
        if (nearest.length != wanted) {
            nearest = new int[wanted];
            nearestDistanceSq = new float[wanted];
        }
        int found = 0;
        for (int p = 0; p < count; p++) {
            if (progress > pieces[p * STRIDE + 11] + REST + SHRINK) {
                continue;
            }
            offsetAt(p, progress, scratch);
            float dx = (float) (posX + scratch[0] - camera.field_1352);
            float dy = (float) (posY + scratch[1] - camera.field_1351);
            float dz = (float) (posZ + scratch[2] - camera.field_1350);
            float distanceSq = dx * dx + dy * dy + dz * dz;
            if (found == wanted && distanceSq >= nearestDistanceSq[found - 1]) {
                continue;
            }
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
            offsetAt(nearest[j], progress, scratch);
            out[j * 4] = (float) (posX + scratch[0] - camera.field_1352);
            out[j * 4 + 1] = (float) (posY + scratch[1] - camera.field_1351);
            out[j * 4 + 2] = (float) (posZ + scratch[2] - camera.field_1350);
            out[j * 4 + 3] = progress - pieces[nearest[j] * STRIDE + 11];
        }
        return found;
    }

    public void dispose() {
        DebrisRenderer.deleteTexture(textureId);
        textureId = 0;
        pieces = new float[0];
        table = null;
        built = count = 0;
        dirty = false;
        stage = DONE;
    }
}
