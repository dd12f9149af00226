/*
 * Turns a shot's power, indoor and ground flags, seed and progress
 * into a fixed set of public numbers that the wave effects read. The constructor computes
 * everything eagerly. Three distance curves, scaled by ShotMath.shortRange and fuseDelayOf, give
 * the base coefficients. A 32-step midpoint sum integrates a slope into opticalDepth, and
 * closed-form falloffs on d give most remaining fields. The seed feeds only hashNoise, so equal
 * inputs always yield identical snapshots.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.tanya.shot.ShotMath;

/**
 * The wave's per-frame state, derived from the shot's current progress
 * plus its seed.
 */
public final class ShotSnapshot {

    private static final double SHAPE_K = 1.331;
    private static final double DEPTH_SCALE = 6.0;
    private static final double EXTINCTION_WEIGHT = 0.28;
    private static final double IRRADIANCE_GAIN = 60.0;
    private static final double NEAR_LIMIT = 3.0;
    private static final double HORIZON_RANGE = 6.0;
    private static final double FLUX_FACTOR = 1.4;
    private static final double FLUX_EXPONENT = 0.6;
    private static final double PATH_REFERENCE = 3.6;
    private static final double PHASE_BASE = 0.25;
    private static final double FADE_WIDTH = 0.5;
    private static final double FLOOR_TERM = 0.3;
    private static final double RAYLEIGH_HEIGHT = 16.0;

    private static final int SAMPLE_COUNT = 32;
    private static final double MIN_SCATTER = 0.2;
    private static final double MAX_DRIFT_RADIUS = 0.2;

    public final double scatterStrength;
    public final double extinction;
    private final double shotPower;
    private final boolean indoor;
    public final double baseCoeff;
    public final double scatterRadiance;
    public final double absorbCoeff;
    public final double ambientBase;
    public final double opticalDepth;
    public final double groundDepth;
    public final double heightFalloff;
    public final double irradianceCoeff;
    public final double shadowTerm;
    public final double glareStrength;
    public final double scaleHeight;
    public final double pathScale;
    public final double horizonCoeff;
    public final double logRatio;
    public final double phaseDecay;
    public final double fadeFactor;
    public final double nearFade;
    public final double farFade;
    public final double phaseFractionA;
    public final double phaseFractionB;
    public final double triangleWave;
    public final double noiseX;
    public final double noiseY;
    public final double driftX;
    public final double driftZ;

    public ShotSnapshot(double power, boolean isIndoor, boolean groundVisible, long seed, double progress) {
        // These two fields are assigned before the helper calls below, because scatterAt and
        // extinctionAt read shotPower and indoor.
        this.shotPower = power;
        this.indoor = isIndoor;
        double d = Math.max(0.0, progress);
        double a = ShotMath.shortRange(power);
        this.scatterStrength = scatterAt(d);
        this.extinction = extinctionAt(d);
        this.baseCoeff = scatterCoeffAt(d);
        // Density stays at 1 until d = 2.5, reaches 1.75 by d = 12 and 2.35 by d = 20.
        double density = 1.0 + 0.75 * smoothstep((d - 2.5) / 9.5) + 0.6 * smoothstep((d - 11.0) / 9.0);
        double shrink = 1.0 - 0.2 * smoothstep(d / 3.0);
        // absorb is shrink times density^-1.3. It is 1 at d = 0 and about 0.8 × 0.329 ≈ 0.26 for d
        // ≥ 20.
        double absorb = shrink * Math.exp(-1.3 * Math.log(density));
        this.scatterRadiance = baseCoeff * density;
        this.absorbCoeff = baseCoeff * absorb;
        this.ambientBase = extinction - 0.55 * absorbCoeff;

        double viewDepth = 0.0;
        double groundDepthSum = 0.0;
        // Midpoint rule over [0, d]. With d = 0 every step is zero, so opticalDepth is 0.
        double dx = d / SAMPLE_COUNT;
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            double s = (i + 0.5) * dx;
            // Centered difference of half-width 0.02, clamped at 0 so the first samples become
            // one-sided. Dividing by the actual span keeps the slope correct at that edge.
            double lo = Math.max(s - 0.02, 0.0);
            double slope = Math.max((extinctionAt(s + 0.02) - extinctionAt(lo)) / (s + 0.02 - lo)
                    / Math.max(scatterCoeffAt(s), a), FLOOR_TERM * Math.exp(-s / RAYLEIGH_HEIGHT));
            if (isIndoor) {
                slope = Math.max(slope, MIN_SCATTER);
            }
            double dt = slope * dx;
            viewDepth += dt;
            // distanceWeight lies in [0.25, 0.5], so this sum grows 2 to 4 times faster than
            // viewDepth.
            groundDepthSum += dt / distanceWeight(s);
        }
        this.opticalDepth = viewDepth;
        // The field becomes a 0 to 1 ramp over opticalDepth 1.1 to 3.1, and is zero indoors; g
        // reads the running sum groundDepthSum below.
        this.groundDepth = isIndoor ? 0.0 : smoothstep((opticalDepth - 1.1) / 2.0);

        double vhh = Math.max(d - 13.0, 0.0) / DEPTH_SCALE;
        // Computes (1 + vhh³)^-1.5, which is 1 up to d = 13 and about 0.354 at d = 19.
        this.heightFalloff = Math.exp(-1.5 * Math.log(1.0 + vhh * vhh * vhh));
        // Zero at d = 0, full from d = 0.05, then cut off between d = 19.2 and 20.4.
        this.irradianceCoeff = IRRADIANCE_GAIN * a * a / (scatterRadiance * scatterRadiance * absorbCoeff)
                * heightFalloff * Math.min(1.0, 20.0 * d) * (1.0 - smoothstep((d - 19.2) / 1.2));
        this.scaleHeight = a * (0.38 + 0.3 * (1.0 - Math.exp(-d / 6.0)));
        double casterT = smoothstep(d) * (0.16 + 0.84 * Math.exp(-Math.max(d - 5.0, 0.0) / 4.0));
        this.shadowTerm = isIndoor ? 0.0 : (3.0 / scaleHeight * casterT
                * (1.0 - smoothstep((d - 19.2) / 1.2)));
        double coneA = PATH_REFERENCE * a;
        // Computes d^0.6 through exp and log, with d floored at 0.0001 to keep the log finite. At
        // d = 1, pathScale/coneA = 1.4/3.6 ≈ 0.39, so horizonCoeff ≈ 0.498a.
        this.pathScale = FLUX_FACTOR * a * Math.exp(FLUX_EXPONENT * Math.log(Math.max(d, 0.0001)));
        this.horizonCoeff = a * (0.42 + 0.2 * Math.min(pathScale / coneA, 1.0));
        this.logRatio = pathScale > 1e-6 ? Math.log(pathScale / coneA) : 0.0;
        // Glare needs visible ground, an outdoor shot and d > 0.3. It fades in by d = 0.8 and
        // fades out between d = 7 and d = 12.
        this.glareStrength = (groundVisible && !isIndoor && d > 0.3
                ? 6.0 / horizonCoeff * Math.min(1.0, FLUX_FACTOR * a / pathScale)
                        * Math.exp(-d / HORIZON_RANGE)
                        * smoothstep((d - 0.3) / FADE_WIDTH)
                        * (1.0 - smoothstep((d - 7.0) / 5.0))
                : 0.0);
        // Equals 1.75 at d = 0. ShockwaveFx divides by its phase scale of the same value, so the
        // phase starts at 1.
        this.phaseDecay = 1.5 * Math.exp(-d / 3.0) + PHASE_BASE * Math.exp(-d / 14.0);
        this.fadeFactor = 1.0 - Math.exp(-opticalDepth / 0.35);
        this.nearFade = smoothstep((d - 0.5) / 8.0);
        this.farFade = smoothstep((d - 10.0) / 6.0);

        double g = groundDepthSum;
        double distWeight = distanceWeight(d);
        // fa and fb are fractional parts half a unit apart. triangleWave peaks at 1 when fa = 0.5
        // and is 0 at whole values of g.
        double fa = g - Math.floor(g);
        double fb = (g + 0.5) - Math.floor(g + 0.5);
        this.phaseFractionA = fa * distWeight;
        this.phaseFractionB = fb * distWeight;
        this.triangleWave = 1.0 - Math.abs(2.0 * fa - 1.0);

        // Salted with even and odd indices derived from the integer parts. Each noise value
        // therefore holds constant until g crosses the next integer or half-integer, and lies in
        // [0, 64).
        this.noiseX = (hashNoise(seed, 2L * (long) Math.floor(g)) * 64.0);
        this.noiseY = (hashNoise(seed, 2L * (long) Math.floor(g + 0.5) + 1L) * 64.0);

        // The drift radius grows from 0 at d = 6 to 0.2 at d = 18. The fixed salt -7 gives one
        // heading per seed for the whole shot.
        double wanderRadius = MAX_DRIFT_RADIUS * smoothstep((d - 6.0) / 12.0);
        double heading = hashNoise(seed, -7L) * Math.PI * 2.0;
        this.driftX = wanderRadius * Math.cos(heading);
        this.driftZ = wanderRadius * Math.sin(heading);
    }

    /** Ramps from 0.25 to 0.5 as the distance goes from 3 to 7. */
    private static double distanceWeight(double d) {
        return 0.25 + 0.25 * smoothstep((d - 3.0) / 4.0);
    }

    private double scatterAt(double d) {
        double a = ShotMath.shortRange(shotPower);
        return a * (0.18 + 0.82 * (1.0 - Math.exp(-d * 2.6))) * (indoor ? 1.25 : 1.0);
    }

    private double extinctionAt(double d) {
        double a = ShotMath.shortRange(shotPower);
        if (indoor) {
            return a * 0.3 + a * 0.5 * (1.0 - Math.exp(-d / 6.0));
        }
        double fa = 0.6 * a;
        // shape is 0 at d = 0 and tends toward 1; at d = 1 it is about 0.26. It moves the outdoor
        // value from 0.6a toward fuseDelayOf(power).
        double shape = Math.sqrt(1.0 - Math.exp(-(d * d * d) * d / ((d * d * d + SHAPE_K) * DEPTH_SCALE)));
        return fa + (ShotMath.fuseDelayOf(shotPower) - fa) * shape;
    }

    private double scatterCoeffAt(double d) {
        // Adds 0.28 of the extinction gained since d = 0, so at d = 0 this equals scatterAt.
        return scatterAt(d) + EXTINCTION_WEIGHT * (extinctionAt(d) - extinctionAt(0.0));
    }

    private static double smoothstep(double x) {
        double t = Math.min(Math.max(x, 0.0), 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /** SplitMix64-style mix of (seed + salt * golden ratio), mapped to [0, 1). */
    private static double hashNoise(long seed, long salt) {
        long z = seed + salt * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        // The top 53 bits scaled by 2^-53 give a double in [0, 1).
        return (z >>> 11) * 0x1.0p-53;
    }
}
