/*
 * Turns each active CastEffect into per-frame screen effects. applyBloom raises ScreenFx bloom and
 * aberration. addWavePasses packs up to four visible casts into uniform arrays for a wave post
 * pass, plus an optional two-pass blur. applyWaveRotation tilts the pose stack as wave fronts pass
 * the camera. All three share one model: ShotMath gives ring radius and arrival time, waveOffset
 * and sampleWaveAt turn camera distance into a strength and an offset behind the front, and
 * sampleWaveState builds a ShotSnapshot for the glow point. Nothing is cached; every call
 * recomputes from the cast's progress.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.tanya.shot.ShotMath;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.FrustumIntersection;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shot wave layer: the screen distortion and glow post passes, the bloom boost
 * and the camera shake of passing waves.
 */
public final class ShockwaveFx {

    /** Maximum number of casts packed into the wave passes. */
    private static final int MAX_WAVES = 4;

    /** Second and third rings trail at these lags with reduced strength. */
    private static final double SECOND_RING_LAG = 0.35;
    /**
     * These values are lags in progress units. For example, at progress 1.0 the second ring uses
     * progress 0.65 and the third uses 0.2.
     */
    private static final double THIRD_RING_LAG = 0.8;
    private static final double SECOND_RING_WEIGHT = 0.45;
    private static final double THIRD_RING_WEIGHT = 0.22;

    /**
     * shouldTrack adds twice this value, 12 blocks, to the ring radius as padding.
     */
    private static final double TRACK_PADDING = 6.0;

    private static final double SIZE_SCALE = 2.0;

    /** Peak camera pitch kick in degrees. */
    private static final float VERTICAL_KICK = 6.5f;

    /** Width of the shake envelope behind the wave front. */
    private static final double ENERGY_WIDTH = 0.06;

    private static final double PHASE_SCALE = 1.75;
    private static final float FLASH_GAIN = 0.006f;
    private static final float ENERGY_BLUR_GAIN = 0.011f;
    private static final float MIN_BLUR = 0.0006f;
    private static final float FLASH_PEAK_SCALE = 0.75f;
    private static final double SHAPE_WIDTH = 0.05;

    private ShockwaveFx() {
    }

    /** Raises bloom and chromatic aberration while a wave's glow or front is near the camera. */
    static void applyBloom(CastEffect cast, FrameContext frame, ScreenFx fx) {
        double time = cast.getProgress(frame.partialTick());
        if (time <= 0.0) {
            return;
        }
        // Index 4 of sampleWaveState is the glow strength, already dimmed by distance.
        float glow = (float) sampleWaveState(cast, frame, time)[4];
        double[] shockwave = sampleWaveAt(cast, frame.cameraPos(), time);
        float envelope = shockwave == null ? 0.0f : shapeEnvelope(shockwave);
        fx.bloom = Math.max(fx.bloom, 0.3f + 0.6f * glow + 0.3f * envelope);
        fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + glow + 0.5f * envelope);
        fx.bloomWide = Math.max(fx.bloomWide, 0.5f * glow);
        if (shockwave != null) {
            // Aberration is only raised while the camera is within the window behind a passing
            // front.
            fx.aberration = Math.max(fx.aberration, 0.06f * peakEnvelope(shockwave));
        }
    }

    // ---- distortion passes --------------------------------------------------

    static void addWavePasses(List<CastEffect> casts, FrameContext frame, List<PostPass> out) {
        // Built once from FxManager's projection and reused for every cast in this frame.
        FrustumIntersection frustum = new FrustumIntersection(FxManager.getViewProjection());
        float[] waveA = new float[MAX_WAVES * 4];
        float[] waveB = new float[MAX_WAVES * 4];
        float[] waveC = new float[MAX_WAVES * 4];
        float[] glareA = new float[MAX_WAVES * 4];
        float[] glareB = new float[MAX_WAVES * 4];
        float blur = 0.0f;
        int waveCount = 0;

        // Walks from the end of the list so later casts take slots first. Once four slots are
        // filled, any earlier casts are dropped.
        for (int slot = casts.size() - 1; slot >= 0 && waveCount < MAX_WAVES; slot--) {
            float[] layer = buildWaveRecord(casts.get(slot), frame, frustum);
            if (layer == null) {
                continue;
            }
            // The 21-float record is split at offsets 0, 4, 8, 12 and 16 into the five uniform
            // arrays, at slot waveCount*4. Blur keeps the largest layer[20] seen.
            System.arraycopy(layer, 0, waveA, waveCount * 4, 4);
            System.arraycopy(layer, 4, waveB, waveCount * 4, 4);
            System.arraycopy(layer, 8, waveC, waveCount * 4, 4);
            System.arraycopy(layer, 12, glareA, waveCount * 4, 4);
            System.arraycopy(layer, 16, glareB, waveCount * 4, 4);
            blur = Math.max(blur, layer[20]);
            waveCount++;
        }
        if (waveCount == 0) {
            return;
        }

        // Slots tells the pass how many of the four entries are valid; unused entries stay zero.
        // The arrays are fully filled before the lambda captures them.
        float cap = waveCount;
        float blurAmount = blur;
        out.add(new PostPass("tanya_wave", u -> {
            u.vec4s("WaveA", waveA);
            u.vec4s("WaveB", waveB);
            u.vec4s("WaveC", waveC);
            u.vec4s("GlareA", glareA);
            u.vec4s("GlareB", glareB);
            u.f1("Slots", cap);
        }));

        // The threshold matches MIN_BLUR. The same amount is submitted twice, with the second Blur
        // component 0 and then 1.
        if (blurAmount > MIN_BLUR) {
            out.add(new PostPass("tanya_blur", u -> u.f2("Blur", blurAmount, 0.0f)));
            out.add(new PostPass("tanya_blur", u -> u.f2("Blur", blurAmount, 1.0f)));
        }
    }

    /**
     * Applies the same criteria as addWavePasses, with a fresh frustum, and discards the record.
     */
    public static boolean isVisible(CastEffect cast, FrameContext frame) {
        return buildWaveRecord(cast, frame, new FrustumIntersection(FxManager.getViewProjection())) != null;
    }

    /**
     * Packs one cast as five vec4s plus a blur amount, or null if nothing would show:
     * A{target.xyz, r}, B{lens, nearR, nearLens, farR}, C{farLens, seed phase, 0, 0},
     * GlareA{glow.xyz, radius}, GlareB{glow, halo, flash, phase}, then the blur.
     */
    private static float[] buildWaveRecord(CastEffect cast, FrameContext frame, FrustumIntersection frustum) {
        double time = cast.getProgress(frame.partialTick());
        if (time <= 0.0) {
            return null;
        }
        class_243 cam = frame.cameraPos();
        class_243 tgtRel = frame.relative(cast.target);
        double dist = cam.method_1022(cast.target);
        // Three rings are modeled: the main one at the current progress, and two trailing ones
        // weighted 0.45 and 0.22. A trailing ring stays at radius 0 until its lag has elapsed.
        double r = ShotMath.distanceReached(cast.power, time);
        double lens = lensStrength(cast, r, time);
        double nr = time > SECOND_RING_LAG ? ShotMath.distanceReached(cast.power, time - SECOND_RING_LAG) : 0.0;
        double nl = time > SECOND_RING_LAG ? SECOND_RING_WEIGHT * lensStrength(cast, nr, time) : 0.0;
        double fr = time > THIRD_RING_LAG ? ShotMath.distanceReached(cast.power, time - THIRD_RING_LAG) : 0.0;
        double fl = time > THIRD_RING_LAG ? THIRD_RING_WEIGHT * lensStrength(cast, fr, time) : 0.0;
        // A cast counts as near if any ring passes shouldTrack. When it is not near, the lens
        // values are zeroed but the radii are still sent.
        boolean near = shouldTrack(frustum, tgtRel, dist, r, lens)
                || shouldTrack(frustum, tgtRel, dist, nr, nl) || shouldTrack(frustum, tgtRel, dist, fr, fl);
        // Samples the wave at the camera.
        double[] cameraWave = sampleWaveAt(cast, cam, time);
        float energy = cameraWave == null ? 0.0f : peakEnvelope(cameraWave);
        // smoothWindow ramps 0 to 1 over progress 0 to 0.03, holds until 0.15 and reaches 0 by
        // 0.6. At progress 0.1 with full distanceFade, the flash term is 0.006, which competes
        // with 0.011 times the energy.
        float blurAmount = Math.max(FLASH_GAIN
                * smoothWindow((float) time, 0.0f, 0.03f, 0.15f, 0.6f) * distanceFade(cast, cam),
                ENERGY_BLUR_GAIN * energy);
        double[] field = sampleWaveState(cast, frame, time);
        // The glow sphere is tested with three times scatterStrength as its radius.
        boolean glowInView = frustum.testSphere((float) field[0], (float) field[1], (float) field[2],
                (float) (field[3] * 3.0));
        float glow = glowInView && field[4] > 0.002 ? (float) field[4] : 0.0f;
        float halo = glowInView ? (float) field[5] : 0.0f;
        float flashPeak = glowInView && cameraWave != null ? FLASH_PEAK_SCALE * shapeEnvelope(cameraWave) : 0.0f;
        // Maps the low 16 bits of the seed onto 0–100; 0xFFFF gives 100 and 0 gives 0.
        float seedPhase = (float) ((cast.shot.seed() & 0xFFFFL) / 65535.0 * 100.0);
        // The record is dropped only when every contribution is negligible at once.
        if (!near && glow <= 0.0f && halo <= 0.002f && flashPeak <= 0.001f && blurAmount < MIN_BLUR) {
            return null;
        }
        return new float[]{
                (float) tgtRel.field_1352, (float) tgtRel.field_1351, (float) tgtRel.field_1350, (float) r,
                near ? (float) lens : 0.0f, (float) nr, near ? (float) nl : 0.0f,
                (float) fr, near ? (float) fl : 0.0f, seedPhase, 0.0f, 0.0f,
                (float) field[0], (float) field[1], (float) field[2], (float) field[3],
                glow, halo, flashPeak, (float) field[6], blurAmount
        };
    }

    /** Glow point of a cast relative to the camera: {x, y, z, radius, glow, halo, phase}. */
    private static double[] sampleWaveState(CastEffect cast, FrameContext frame, double time) {
        boolean indoor = cast.shot.hasFlag(32);
        // Ground counts as visible when groundPoint is no lower than the target minus shortRange.
        boolean ground = !indoor
                && cast.groundPoint.field_1351 >= cast.target.field_1351 - ShotMath.shortRange(cast.power);
        // Progress is passed in, so every snapshot curve evolves over time.
        ShotSnapshot s = new ShotSnapshot(cast.power, indoor, ground, cast.shot.seed(), time);
        // The glow point is groundPoint raised by extinction and shifted sideways by the drift,
        // also scaled by extinction.
        class_243 driftPos = frame.relative(cast.groundPoint
                .method_1031(s.driftX * s.extinction, s.extinction, s.driftZ * s.extinction));
        // Dims with distance to the glow point, clamped to [0.25, 1].
        double falloff = class_3532.method_15350(
                s.scatterStrength / Math.max(driftPos.method_1033(), 1.0) / 0.1, 0.25, 1.0);
        // phaseDecay is 1.75 at distance 0, so the phase starts at 1 and then decays. It is
        // clamped to [0, 1] only in the returned slot.
        double phase = s.phaseDecay / PHASE_SCALE;
        return new double[]{driftPos.field_1352, driftPos.field_1351, driftPos.field_1350, s.scatterStrength,
                glareFactor(time, phase) * falloff, haloFactor(time, phase) * falloff,
                class_3532.method_15350(phase, 0.0, 1.0)};
    }

    /** Whether a ring of radius r and the given lens strength can show from the camera. */
    private static boolean shouldTrack(FrustumIntersection frustum, class_243 target, double d, double r, double lens) {
        // Rings that are too faint (lens below 0.002) or too small (radius below 1) never count.
        if (lens < 0.002 || r < 1.0) {
            return false;
        }
        // The margin grows with r. For r = 300 the limit is 300 − 4.5·64 = 12, so a camera within
        // 12 blocks is rejected, while for r = 100 the limit is negative.
        if (d < r - 4.5 * (4.0 + 0.2 * r)) {
            return false; // ring has already passed well beyond the camera
        }
        // For example, with r = 20 any camera within 25 + 12 = 37 blocks is tracked without a
        // frustum test.
        if (d < r * 1.25 + TRACK_PADDING * 2.0) {
            return true; // camera close to the ring
        }
        return frustum.testSphere((float) target.field_1352, (float) target.field_1351, (float) target.field_1350,
                (float) (r * 1.25 + TRACK_PADDING * 2.0));
    }

    // ---- shockwave camera shake --------------------------------------------

    /** Camera bump from the same wave field — pitch, yaw and roll kicks, fading with range and time. */
    static void applyWaveRotation(class_4587 poseStack, List<CastEffect> casts, class_243 cam, float partialTick) {
        // No shake is applied while a cutscene is active.
        if (casts.isEmpty() || CutsceneDirector.active()) {
            return;
        }
        Quaternionf invCam = null;
        float dPitch = 0.0f;
        float dYaw = 0.0f;
        float dRoll = 0.0f;
        for (CastEffect cast : casts) {
            double[] shockwave = sampleWaveAt(cast, cam, cast.getProgress(partialTick));
            if (shockwave == null) {
                continue;
            }
            double offset = shockwave[1];
            // kick = strength·x·e^(1−x) with x = offset/0.06, so it peaks at the full strength
            // when offset = 0.06. At offset 0.12, x = 2 and kick ≈ 0.736 × strength.
            float kick = (float) (shockwave[0] * offset / ENERGY_WIDTH
                    * Math.exp(1.0 - offset / ENERGY_WIDTH));
            // This vector points from the target toward the camera. A near-zero length gives no
            // direction, so that cast is skipped.
            class_243 fromTarget = cam.method_1020(cast.target);
            if (kick < 0.0001f || fromTarget.method_1027() < 1.0e-6) {
                continue;
            }
            // The quaternion is built lazily on the first contributing cast, so the lookup is
            // skipped when nothing shakes. Its conjugate maps world directions into the frame used
            // for lateral.
            if (invCam == null) {
                invCam = new Quaternionf(class_310.method_1551().field_1773.method_19418().method_23767())
                        .conjugate();
            }
            Vector3f lateral = invCam.transform(new Vector3f((float) fromTarget.field_1352, (float) fromTarget.field_1351,
                    (float) fromTarget.field_1350).normalize());
            // Kicks from several casts add up. Pitch uses 6.5° per unit kick, yaw 0.7 of that and
            // roll 0.5, all signed by the lateral components.
            dPitch -= VERTICAL_KICK * kick * lateral.z;
            dYaw += VERTICAL_KICK * 0.7f * kick * lateral.x;
            dRoll -= VERTICAL_KICK * 0.5f * kick * lateral.x;
        }
        // A null quaternion means no cast contributed, so the pose stack is left untouched.
        if (invCam == null) {
            return;
        }
        // Applied as roll, then pitch, then yaw. The order matters because rotations do not
        // commute.
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(dRoll));
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(dPitch));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(dYaw));
    }

    /** Time since the wave front passed the camera, NaN when the camera is outside the wave's range. */
    static double waveOffset(CastEffect cast, class_243 cam, double time) {
        double dist = cam.method_1022(cast.target);
        // NaN is returned before the start, beyond longRange, or within 1.3 × shortRange of the
        // target. Callers reject NaN through their negated range test.
        if (time <= 0.0 || dist >= ShotMath.longRange(cast.power)
                || dist < ShotMath.shortRange(cast.power) * 1.3) {
            return Double.NaN;
        }
        // The value is negative until the front reaches the camera's distance.
        return time - ShotMath.timeToReach(cast.power, dist);
    }

    /** Rise-then-decay envelope of the wave just behind the front. */
    private static float peakEnvelope(double[] shockwave) {
        double offset = shockwave[1];
        // Rises with a time constant of 0.025 and decays with one of 0.22. At offset 0.1 it is
        // about 0.982 × 0.635 / 0.693 ≈ 0.90 of the strength.
        return (float) (shockwave[0] * (1.0 - Math.exp(-offset / 0.025))
                * Math.exp(-offset / 0.22) / 0.693);
    }

    /** Dimensionless x·e^(1-x): unit max at x=1, for the visible edge. */
    private static float shapeEnvelope(double[] shockwave) {
        // Peaks at the full strength when offset = 0.05, and is 0 at the front itself.
        double x = shockwave[1] / SHAPE_WIDTH;
        return (float) (shockwave[0] * x * Math.exp(1.0 - x));
    }

    private static double[] sampleWaveAt(CastEffect cast, class_243 cam, double time) {
        double offset = waveOffset(cast, cam, time);
        // The negated test also rejects NaN from waveOffset. Only the first 1.5 progress units
        // behind the front count.
        if (!(offset >= 0.0 && offset <= 1.5)) {
            return null;
        }
        double dist = cam.method_1022(cast.target);
        double d = ShotMath.shortRange(cast.power);
        // Lens strength is taken at the front's arrival time with radius equal to the camera
        // distance, then scaled by 1.7 and capped at 1. It fades in between 1.3 and 2.3 ×
        // shortRange from the target.
        double strength = Math.min(1.0, 1.7 * lensStrength(cast, dist, time - offset))
                * smoothstep((dist - d * 1.3) / d);
        return strength > 0.001 ? new double[]{strength, offset} : null;
    }

    /** Lens strength: shrinks as the ring grows toward the long range and fades out between times 6 and 8. */
    private static double lensStrength(CastEffect cast, double r, double time) {
        // For example, a ring at half of longRange at progress 2 gives 0.5.
        return Math.max(0.0, 1.0 - r / ShotMath.longRange(cast.power))
                * (1.0 - smoothstep((time - 6.0) / 2.0));
    }

    /** Glow strength over time: a quick flash, then a phase-driven tail. */
    private static double glareFactor(double time, double phase) {
        // Ramps in over the first 0.02, then a fast decaying flash hands over to a tail that
        // scales with phase squared. The whole curve fades out between progress 6 and 9.
        return Math.min(1.0, time / 0.02)
                * (0.4 * Math.exp(-time / 0.15) + 0.6 * phase * phase)
                * (1.0 - smoothstep((time - 6.0) / 3.0));
    }

    /** Halo strength over time, fading out between times 3 and 6. */
    private static double haloFactor(double time, double phase) {
        // Uses the same 0.02 ramp-in as glareFactor, but with a longer flash decay of 0.25 and a
        // weaker phase tail.
        return Math.min(1.0, time / 0.02)
                * (0.8 * Math.exp(-time / 0.25) + 0.25 * phase * phase)
                * (1.0 - smoothstep((time - 3.0) / 3.0));
    }

    private static float distanceFade(CastEffect cast, class_243 cam) {
        // Falls linearly with distance and never drops below 0.15. For example, with longRange 100
        // the divisor is 650, so at 325 blocks the fade is 0.5.
        return (float) class_3532.method_15350(
                1.0 - cam.method_1022(cast.target) / (ShotMath.longRange(cast.power) * 2.5 + 400.0), 0.15, 1.0);
    }

    private static float smoothWindow(float value, float enter, float peak, float fade, float end) {
        // A trapezoid: it rises from enter to peak, holds, then falls from fade to end. The 0.001
        // floors keep zero-width edges from dividing by zero.
        return (float) (class_3532.method_15350((value - enter) / Math.max(peak - enter, 0.001), 0.0, 1.0)
                * (1.0 - class_3532.method_15350((value - fade) / Math.max(end - fade, 0.001), 0.0, 1.0)));
    }

    private static double smoothstep(double x) {
        double t = class_3532.method_15350(x, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }
}
