/*
 * Builds the per-frame screen effects of spell shockwaves from each wave's shot time. The wave is
 * sampled in a few ways: crest position and glare come from sampleWave, the pulse reaching a point
 * comes from waveOffset and sampleEnvelope, and fades come from spanFalloff, windowStep and
 * smoothStep. Three consumers share these samplers. applyBloom raises shared bloom fields,
 * emitWavePasses packs up to four visible waves into one wave pass plus an optional blur pair, and
 * applyTilt rotates the pose stack. The class keeps no state beyond its constants.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The shockwave screen effects: the heat-haze ring pass ({@code tanya_wave}, gathered across every
 * wave in view) with its blur chain, the per-wave bloom and aberration share ({@link #applyBloom}),
 * and the camera tilt ({@link #applyTilt}).
 */
public final class ShockWaveFx {
    /** Concurrent wave slots fed to the wave shader. */
    private static final int MAX_WAVES = 4;
    /** Start offsets of the trailing rings after the main crest, and their amplitude fractions. */
    private static final double RING_2_START_S = 0.35;
    /**
     * Past the main crest's start, the second ring begins 0.35 s later and the third 0.80 s later.
     * Each ring's flight distance is taken at its own delayed time.
     */
    private static final double RING_3_START_S = 0.80;
    private static final double RING_2_AMP_FRAC = 0.45;
    private static final double RING_3_AMP_FRAC = 0.22;
    /** Span falloff: fades out from this offset over {@link #ANIM_FADE_S}. */
    private static final double ANIM_END_S = 6.0;
    /**
     * With these two values, spanFalloff is full up to 6 s and reaches zero at 8 s.
     */
    private static final double ANIM_FADE_S = 2.0;
    /** Pitch gain of the camera tilt. */
    private static final float TILT_GAIN = 6.5f;
    private static final double ENERGY_WIDTH = 0.06;
    /** Divisor normalising the model's gust decay. */
    private static final double PHASE_SCALE = 1.75;
    /** Blur weights of the flash window and of the ring pulse energy. */
    private static final float FLASH_GAIN = 0.006f;
    /**
     * These two weights compete through Math.max in buildSlotData, so the stronger source sets the
     * slot's blur.
     */
    private static final float ENERGY_BLUR_GAIN = 0.011f;
    /** Blur at or below this amount is skipped. */
    private static final float BLUR_DROP = 0.0006f;
    /** Weight of the glare energy in the slot data. */
    private static final float TINT_STRENGTH = 0.75f;
    /** Time constant of the glare pulse. */
    private static final double GLARE_TAU = 0.05;

    private ShockWaveFx() {
    }

    /** Per-wave bloom and aberration share. */
    static void applyBloom(SpellFx spell, FrameContext frame, ScreenFx fx) {
        // A value at or below zero means the shot has not started, and every sampler here then
        // yields nothing.
        double shotTime = spell.getPhase(frame.getPartialTick());
        if (shotTime <= 0.0) return;
        float peak = (float) sampleWave(spell, frame, shotTime)[4];
        double[] pair = sampleEnvelope(spell, frame.getOrigin(), shotTime);
        float env = pair == null ? 0f : glareEnergy(pair);
        // Each field only ever rises through Math.max, so several waves combine as their strongest
        // share in any call order. A base of 0.3 applies whenever a shot is active.
        fx.bloom = Math.max(fx.bloom, 0.3f + 0.6f * peak + 0.3f * env);
        fx.bloomRadius = Math.max(fx.bloomRadius, 1.0f + peak + 0.5f * env);
        fx.bloomWide = Math.max(fx.bloomWide, 0.5f * peak);
        if (pair != null) fx.aberration = Math.max(fx.aberration, 0.06f * pulseEnergy(pair));
    }

    /** Gather every wave in view into one {@code tanya_wave} pass plus its {@code tanya_blur}
     *  chain. Newest spells take the slots first. */
    static void emitWavePasses(List<SpellFx> spells, FrameContext frame, List<PostPass> out) {
        // One frustum test object is shared by every slot built this frame.
        FrustumIntersection culler = new FrustumIntersection(EffectManager.getViewProjection());
        // Each array holds four floats per slot for MAX_WAVES slots. Slots left unfilled stay
        // zero, and the Slots uniform tells the shader how many are valid.
        float[] waveA = new float[MAX_WAVES * 4];
        float[] waveB = new float[MAX_WAVES * 4];
        float[] waveC = new float[MAX_WAVES * 4];
        float[] glareA = new float[MAX_WAVES * 4];
        float[] glareB = new float[MAX_WAVES * 4];
        float maxBlur = 0f;
        int count = 0;
        // The loop walks from the list end and stops once four slots are filled, so later entries
        // win when more than four waves are visible.
        for (int i = spells.size() - 1; i >= 0 && count < MAX_WAVES; i--) {
            float[] d = buildSlotData(spells.get(i), frame, culler);
            if (d == null) continue;
            // Slot data is 21 floats. They are split into five vec4 groups (indices 0–19), and
            // index 20 is the slot's blur amount.
            System.arraycopy(d, 0, waveA, count * 4, 4);
            System.arraycopy(d, 4, waveB, count * 4, 4);
            System.arraycopy(d, 8, waveC, count * 4, 4);
            System.arraycopy(d, 12, glareA, count * 4, 4);
            System.arraycopy(d, 16, glareB, count * 4, 4);
            maxBlur = Math.max(maxBlur, d[20]);
            count++;
        }
        // With no visible wave, neither the wave pass nor the blur passes are added.
        if (count == 0) return;
        // count and maxBlur are reassigned in the loop, so the lambdas capture these final copies
        // instead.
        final int n = count;
        final float blurAmount = maxBlur;
        out.add(new PostPass("tanya_wave", u -> {
            u.vec4s("WaveA", waveA);
            u.vec4s("WaveB", waveB);
            u.vec4s("WaveC", waveC);
            u.vec4s("GlareA", glareA);
            u.vec4s("GlareB", glareB);
            u.f1("Slots", n);
        }));
        // A single blur amount, the maximum over all slots, drives both separable passes.
        if (blurAmount > BLUR_DROP) {
            out.add(new PostPass("tanya_blur", u -> u.f2("Blur", blurAmount, 0f))); // H
            out.add(new PostPass("tanya_blur", u -> u.f2("Blur", blurAmount, 1f))); // V
        }
    }

    /**
     * Pack one wave's 21 shader-facing params: three rings (position, radius, amplitude), the
     * seed, the crest glare sample and the blur amount. Null when nothing of the wave is visible.
     */
    private static float[] buildSlotData(SpellFx spell, FrameContext frame, FrustumIntersection culler) {
        float partialTick = frame.getPartialTick();
        double shotTime = spell.getPhase(partialTick);
        // The returned array layout puts the position and the three ring radius/amplitude pairs
        // first, then the seed and two zero pads, then the crest sample, then bloom, afterglow,
        // glare, gust and blur.
        if (shotTime <= 0.0) return null;
        Vec3 origin = frame.getOrigin();
        Vec3 local = frame.toRelative(spell.target);
        double distance = origin.m_82554_(spell.target);
        double radius = SpellMath.flightDistance(spell.scale, shotTime);
        double amp = spanFalloff(spell, radius, shotTime);
        // Trailing rings start later and carry a fraction of the main amplitude.
        double radius2 = shotTime > RING_2_START_S ? SpellMath.flightDistance(spell.scale, shotTime - RING_2_START_S) : 0.0;
        double amp2 = shotTime > RING_2_START_S ? RING_2_AMP_FRAC * spanFalloff(spell, radius2, shotTime) : 0.0;
        double radius3 = shotTime > RING_3_START_S ? SpellMath.flightDistance(spell.scale, shotTime - RING_3_START_S) : 0.0;
        double amp3 = shotTime > RING_3_START_S ? RING_3_AMP_FRAC * spanFalloff(spell, radius3, shotTime) : 0.0;
        // A ring only counts as alive when one of its three spheres passes sphereHits. When none
        // does, the ring amplitudes written below are zeroed.
        boolean ringsAlive = sphereHits(culler, local, distance, radius, amp)
                || sphereHits(culler, local, distance, radius2, amp2)
                || sphereHits(culler, local, distance, radius3, amp3);
        double[] pair = sampleEnvelope(spell, origin, shotTime);
        float energy = pair == null ? 0f : pulseEnergy(pair);
        // windowStep rises over 0–0.03 s, holds, and falls over 0.15–0.60 s. For example, at 0.015
        // s it gives 0.5, and at 0.375 s it gives 1·(1−0.5)=0.5.
        float blur = Math.max(
                FLASH_GAIN
                        * windowStep((float) shotTime, 0.0f, 0.03f, 0.15f, 0.60f)
                        * proximityWeight(spell, origin),
                ENERGY_BLUR_GAIN * energy);
        double[] crest = sampleWave(spell, frame, shotTime);
        // The crest is culled with a sphere three times its amplitude.
        boolean inView = culler.testSphere((float) crest[0], (float) crest[1], (float) crest[2],
                (float) (crest[3] * 3.0));
        float bloom = inView && crest[4] > 0.002 ? (float) crest[4] : 0f;
        float afterglow = inView ? (float) crest[5] : 0f;
        float glare = (inView && pair != null) ? TINT_STRENGTH * glareEnergy(pair) : 0f;
        // Per-slot seed in [0, 100] from the low 16 bits of the shot's seed.
        float swellSeed = (float) ((spell.shot.seed() & 0xFFFFL) / 65535.0 * 100.0);
        // The slot is dropped only when every channel is negligible: no ring alive, no crest
        // bloom, almost no afterglow or glare, and blur below the skip level.
        if (!ringsAlive && bloom <= 0f && afterglow <= 0.002f && glare <= 0.001f && blur < BLUR_DROP) {
            return null;
        }
        return new float[]{
                (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_, (float) radius,
                ringsAlive ? (float) amp : 0f, (float) radius2, ringsAlive ? (float) amp2 : 0f, (float) radius3,
                ringsAlive ? (float) amp3 : 0f, swellSeed, 0f, 0f,
                (float) crest[0], (float) crest[1], (float) crest[2], (float) crest[3],
                bloom, afterglow, glare, (float) crest[6], blur,
        };
    }

    /** Primary crest sample — {@code {x, y, z, frontR, bloom, afterglow, gust}}, position relative
     *  to the frame origin. */
    private static double[] sampleWave(SpellFx spell, FrameContext frame, double shotTime) {
        // Shots with flag 32 are treated as tails. A tail never counts as surface-broken.
        boolean tail = spell.shot.hasFlag(32);
        boolean surfaceBroke = !tail
                && spell.epicenter.f_82480_ >= spell.target.f_82480_ - SpellMath.innerRadius(spell.scale);
        BallisticModel bm = new BallisticModel(spell.scale, tail, surfaceBroke, spell.shot.seed(), shotTime);
        // The crown sits above the epicenter by speedFactor, shifted horizontally by the model
        // offsets scaled by the same factor.
        Vec3 crown = spell.epicenter.m_82520_(
                bm.offsetX * bm.speedFactor, bm.speedFactor, bm.offsetZ * bm.speedFactor);
        Vec3 local = frame.toRelative(crown);
        // Crests that look small from the camera keep at least a quarter of their amplitude.
        double sizeScale = Mth.m_14008_(bm.drag / Math.max(local.m_82553_(), 1.0) / 0.1, 0.25, 1.0);
        double crestAmp = bm.drag;
        return new double[]{
                local.f_82479_, local.f_82480_, local.f_82481_, crestAmp,
                bloomTerm(shotTime, bm.gustDecay / PHASE_SCALE) * sizeScale,
                afterglowTerm(shotTime, bm.gustDecay / PHASE_SCALE) * sizeScale,
                Mth.m_14008_(bm.gustDecay / PHASE_SCALE, 0.0, 1.0),
        };
    }

    /** Whether a ring of this radius and amplitude may be seen from the camera. */
    private static boolean sphereHits(FrustumIntersection culler, Vec3 local, double distance,
                                      double frontR, double amp) {
        // Faint rings and rings with a radius under 1 are never reported.
        if (amp < 0.002 || frontR < 1.0) return false;
        // This drops a camera well inside a large ring. The limit subtracts 4.5·(4+0.2R) from R.
        // With R=100 the limit is −8, so the test never rejects. With R=300 it is 12.
        if (distance < frontR - 4.5 * (4.0 + 0.2 * frontR)) return false;
        // Near enough to the ring (137 units for R=100), the ring counts as visible without a
        // frustum test.
        if (distance < frontR * 1.25 + 12.0) return true;
        return culler.testSphere((float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_,
                (float) (frontR * 1.25 + 12.0));
    }

    /**
     * Tilts the camera away from each wave whose pulse passes it, scaled by the pulse amplitude.
     * Skipped while a cutscene is active.
     */
    static void applyTilt(PoseStack poseStack, List<SpellFx> spells, Vec3 cameraPos, float partialTick) {
        if (spells.isEmpty() || CutsceneDirector.active()) return;
        Quaternionf invCamRot = null;
        float pitch = 0f, yaw = 0f, roll = 0f;
        for (SpellFx spell : spells) {
            // sampleEnvelope returns null before the shot, outside the pulse window, or when the
            // amplitude is tiny, so those spells add nothing.
            double[] pair = sampleEnvelope(spell, cameraPos, spell.getPhase(partialTick));
            if (pair == null) continue;
            // The pulse is amp·ρ·e^(1−ρ) with ρ=τ/0.06, which peaks at amp when τ=0.06. For
            // example, amp 0.5 at τ=0.12 gives 0.5·2·e^(−1) ≈ 0.37.
            float kick = (float) (pair[0] * pair[1] / ENERGY_WIDTH
                    * (Math.exp(1.0 - pair[1] / ENERGY_WIDTH)));
            Vec3 toward = cameraPos.m_82546_(spell.target);
            if (kick < 1e-4f || toward.m_82556_() < 1e-6) continue;
            // The inverse rotation is computed once, and only when some wave contributes. Staying
            // null therefore signals that no tilt applies.
            if (invCamRot == null) {
                invCamRot = AimTracker.cameraRotation(Minecraft.m_91087_().f_91063_.m_109153_()).conjugate();
            }
            // Conjugating the quaternion maps the normalized world direction into its local frame,
            // so each axis component weights one rotation.
            Vector3f local = invCamRot.transform(new Vector3f(
                    (float) toward.f_82479_, (float) toward.f_82480_, (float) toward.f_82481_).normalize());
            // Camera-space direction from the wave: pitch from z, yaw and roll from x.
            pitch -= TILT_GAIN * kick * local.z;
            yaw   += TILT_GAIN * 0.7f * kick * local.x;
            roll  -= TILT_GAIN * 0.5f * kick * local.x;
        }
        if (invCamRot == null) return; // no wave reaches the camera
        // All waves are summed first, and only then are the three rotations applied, in roll,
        // pitch, yaw order.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
    }

    /** Pulse offset at a position: shot time minus the pulse's arrival time there. NaN before
     *  the shot, past the max reach or inside 1.3× the inner radius. */
    static double waveOffset(SpellFx spell, Vec3 cameraPos, double shotTime) {
        // The reach and bore checks below use this distance from the spell target.
        double distance = cameraPos.m_82554_(spell.target);
        if (shotTime <= 0.0) return Double.NaN;
        if (distance >= SpellMath.maxReach(spell.scale)) return Double.NaN; // truncated past reach
        if (distance < 1.3 * SpellMath.innerRadius(spell.scale)) return Double.NaN; // deep bore
        // The wave's arrival time at the distance, so a result of 0 means the pulse front is
        // just reaching this position.
        return shotTime - SpellMath.timeToReach(spell.scale, distance);
    }

    /** Ring pulse envelope (1−e^(−τ/0.025))·e^(−τ/0.22)/0.693 at pulse offset τ. */
    private static float pulseEnergy(double[] pair) {
        double tau = pair[1];
        // Dividing by 0.693 scales the product of the rise and decay terms for a given pulse
        // amplitude.
        return (float) (pair[0] * (1.0 - Math.exp(-tau / 0.025))
                * Math.exp(-tau / 0.22) / 0.693);
    }

    /** Glare pulse ρ·e^(1−ρ) with ρ = τ / {@link #GLARE_TAU}. */
    private static float glareEnergy(double[] pair) {
        // The result peaks at the amplitude when τ equals GLARE_TAU. At τ=0.1 it is about 0.74 of
        // the amplitude.
        double rho = pair[1] / GLARE_TAU;
        return (float) (pair[0] * rho * Math.exp(1.0 - rho));
    }

    /** Falloff by flight distance against the max reach, faded out late in the animation. */
    private static double spanFalloff(SpellFx spell, double flightDistance, double shotTime) {
        // For example, at half the max reach and shot time 7 s, the result is
        // 0.5·(1−smoothStep(0.5)) = 0.25. A distance beyond reach gives 0.
        return Math.max(0.0,
                1.0 - flightDistance / SpellMath.maxReach(spell.scale))
                * (1.0 - smoothStep((shotTime - ANIM_END_S) / ANIM_FADE_S));
    }

    /** Pulse {@code {amplitude, offset}} at a position, or null when no pulse reaches it. */
    private static double[] sampleEnvelope(SpellFx spell, Vec3 cameraPos, double shotTime) {
        double offset = waveOffset(spell, cameraPos, shotTime);
        // The negated range test also rejects NaN, because every comparison with NaN is false. The
        // pulse therefore counts for 1.5 s after it arrives.
        if (!(offset >= 0.0 && offset <= 1.5)) return null;
        double distance = cameraPos.m_82554_(spell.target);
        double inner = SpellMath.innerRadius(spell.scale);
        // The span is evaluated at the arrival time, shot time minus offset. The smoothstep fades
        // the pulse in between 1.3 and 2.3 inner radii, so 1.8 radii gives half.
        double amp = Math.min(1.0, 1.7 * spanFalloff(spell, distance, shotTime - offset))
                * smoothStep((distance - 1.3 * inner) / inner);
        return amp > 0.001 ? new double[]{ amp, offset } : null;
    }

    /** Crest bloom amplitude over shot time and gust decay. */
    private static double bloomTerm(double shotTime, double gustT) {
        // This ramps in linearly over the first 0.02 s (half at 0.01 s), then mixes a fast decay
        // with the squared gust term and fades out over 6–9 s.
        return Math.min(1.0, shotTime / 0.02)
                * (0.4 * Math.exp(-shotTime / 0.15) + 0.6 * gustT * gustT)
                * (1.0 - smoothStep((shotTime - ANIM_END_S) / 3.0));
    }

    /** Crest afterglow amplitude over shot time and gust decay; fades out earlier than the bloom. */
    private static double afterglowTerm(double shotTime, double gustT) {
        // This has a slower decay than bloomTerm and a smaller gust share, and it fades over 3–6
        // s.
        return Math.min(1.0, shotTime / 0.02)
                * (0.8 * Math.exp(-shotTime / 0.25) + 0.25 * gustT * gustT)
                * (1.0 - smoothStep((shotTime - 3.0) / 3.0));
    }

    /** Weight by camera distance, falling linearly toward 2.5× the max reach plus 400, floored at 0.15. */
    private static float proximityWeight(SpellFx spell, Vec3 cameraPos) {
        double range = SpellMath.maxReach(spell.scale);
        double distance = cameraPos.m_82554_(spell.target);
        // For example, with a max reach of 100 the falloff distance is 650, so a camera 325 units
        // away gets 0.5.
        return (float) Mth.m_14008_(1.0 - distance / (2.5 * range + 400.0), 0.15, 1.0);
    }

    /** Rises over [start,end) and falls back over [fadeStart,fadeEnd). */
    private static float windowStep(float t, float start, float end, float fadeStart, float fadeEnd) {
        // A span shorter than 0.001 is widened to 0.001 to avoid dividing by zero.
        double in = Mth.m_14008_((t - start) / Math.max(end - start, 0.001), 0.0, 1.0);
        double out = Mth.m_14008_((t - fadeStart) / Math.max(fadeEnd - fadeStart, 0.001), 0.0, 1.0);
        return (float) (in * (1.0 - out));
    }

    private static double smoothStep(double u) {
        // The Hermite curve 3t²−2t³ gives 0 at 0, 0.5 at 0.5 and 1 at 1, with flat ends.
        double t = Mth.m_14008_(u, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }
}
