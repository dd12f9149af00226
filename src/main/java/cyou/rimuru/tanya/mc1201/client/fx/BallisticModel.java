/*
 * Derives a fixed set of public values from the caliber, the hollow-point and penetrating flags, a
 * shot seed and a tick clamped at zero. Most of them are smoothstep ramps and exponential decays
 * scaled by SpellMath.innerRadius(caliber). A 32-sample midpoint integration over 0..tick yields
 * integratedDistance and a wind-weighted sum. That sum picks the noise cells, so identical inputs
 * and seed always give identical jitter.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import cyou.rimuru.tanya.mc1201.shot.SpellMath;

/**
 * Evaluates closed-form drag, stability, dispersion and wind parameters.
 * Pure math: every value is derived in the constructor.
 */
public final class BallisticModel {
    private static final double BALLISTIC_SHAPE = 1.331;
    private static final double SIGMOID_WIDTH = 6.0;
    private static final double CROSS_SECTION_WEIGHT = 0.28;
    private static final double ENERGY_GAIN = 60.0;
    private static final double MIN_LENGTH = 3.0;
    private static final double DRAG_DECAY_LENGTH = 6.0;
    private static final double HEAT_FACTOR = 1.4;
    private static final double VELOCITY_EXPONENT = 0.6;
    private static final double SPEED_CAP_FACTOR = 3.6;
    private static final double MIN_COEFFICIENT = 0.25;
    private static final double HALF_POINT = 0.5;
    private static final double MIN_DRAG_FLOOR = 0.3;
    private static final double DECAY_LENGTH = 16.0;
    private static final int SAMPLE_COUNT = 32;
    private static final double MIN_BLEND = 0.2;
    private static final double JITTER_SCALE = 0.2;
    private final double caliber;
    private final boolean hollowPoint;

    public final double drag;
    public final double speedFactor;
    public final double dragCoefficient;
    public final double effectiveDrag;
    public final double lateralDamping;
    public final double gravityOffset;
    public final double integratedDistance;
    public final double transonicBlend;
    public final double stabilityFactor;
    public final double energyTerm;
    public final double sideDrift;
    public final double impactFactor;
    public final double stability;
    public final double terminalSpeed;
    public final double dragDistance;
    public final double logSpeedRatio;
    public final double gustDecay;
    public final double finalSpread;
    public final double lowSpeedBlend;
    public final double tailBlend;
    public final double jitterX;
    public final double jitterY;
    public final double triangleNoise;
    public final double noiseX;
    public final double noiseY;
    public final double offsetX;
    public final double offsetZ;

    public BallisticModel(double caliber, boolean hollowPoint, boolean penetrating, long shotSeed, double tick) {
        // These two fields must be set before airResistance, velocityDrag and combinedDrag run,
        // since those helpers read them.
        this.caliber = caliber;
        this.hollowPoint = hollowPoint;
        tick = Math.max(0.0, tick);
        double radius = SpellMath.innerRadius(caliber);
        drag = airResistance(tick);
        speedFactor = velocityDrag(tick);
        dragCoefficient = combinedDrag(tick);
        // lateralMultiplier goes from 1 up to 2.35: +0.75 ramps over ticks 2.5–12 and +0.6 over
        // ticks 11–20.
        double capStart = (tick - 2.5) / 9.5;
        double horizontal = tick / 3.0;
        double bankCapacity = tick - 11.0;
        double lateralMultiplier = 1.0 + 0.75 * smoothstep(capStart) + 0.6 * smoothstep(bankCapacity / 9.0);
        double bankRetention = 1.0 - 0.2 * smoothstep(horizontal);
        // exp(-1.3·ln m) is m^-1.3. At tick 0 both factors are 1, so effectiveDrag and
        // lateralDamping equal dragCoefficient.
        double lateralDamper = bankRetention * Math.exp(-1.3 * Math.log(lateralMultiplier));
        effectiveDrag = dragCoefficient * lateralMultiplier;
        lateralDamping = dragCoefficient * lateralDamper;
        gravityOffset = speedFactor - 0.55 * lateralDamping;
        double area = 0.0;
        double zSigma = 0.0;
        double step = tick / SAMPLE_COUNT;
        // The step is tick/32, so at tick 0 both sums stay 0. The velocityDrag slope uses a ±0.02
        // difference clipped at 0 and is divided by combinedDrag, never by less than the radius.
        // It is floored at 0.3·e^(-mid/16), and at 0.2 for hollow points.
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            double mid = (i + 0.5) * step;
            double lo = Math.max(mid - 0.02, 0.0);
            double hi = mid + 0.02;
            double deriv = (velocityDrag(hi) - velocityDrag(lo)) / (hi - lo);
            double ref = Math.max(combinedDrag(mid), radius);
            double decel = Math.max(deriv / ref, MIN_DRAG_FLOOR * Math.exp(-mid / DECAY_LENGTH));
            decel = hollowPoint ? Math.max(decel, MIN_BLEND) : decel;
            double w = decel * step;
            area += w;
            // windFactor lies in 0.25..0.5, so each sample adds 2 to 4 times its weight to zSigma.
            zSigma += w / windFactor(mid);
        }
        integratedDistance = area;
        // Ramps as the integrated area goes from 1.1 to 3.1; it is always 0 for hollow points.
        transonicBlend = hollowPoint ? 0.0 : smoothstep((area - 1.1) / 2.0);
        double transCap = Math.max(tick - 13.0, 0.0) / SIGMOID_WIDTH;
        // (1 + c³)^-1.5 with c = (tick - 13)/6: this is 1 up to tick 13 and 2^-1.5 ≈ 0.354 at tick
        // 19.
        stabilityFactor = Math.exp(-1.5 * Math.log(1.0 + transCap * transCap * transCap));
        // Falls from 1 to 0 over ticks 19.2–20.4, zeroing energyTerm and sideDrift from then on.
        double capDecay = 1.0 - smoothstep((tick - 19.2) / 1.2);
        energyTerm = ENERGY_GAIN * radius * radius
            / (effectiveDrag * effectiveDrag * lateralDamping)
            * stabilityFactor * Math.min(1.0, 20.0 * tick) * capDecay;
        stability = radius * (0.38 + 0.3 * (1.0 - Math.exp(-tick / 6.0)));
        double drift = smoothstep(tick) * (0.16 + 0.84 * Math.exp(-Math.max(tick - 5.0, 0.0) / 4.0));
        sideDrift = hollowPoint ? 0.0 : 3.0 / stability * drift * capDecay;
        double kinetic = SPEED_CAP_FACTOR * radius;
        double heat = HEAT_FACTOR * radius;
        // terminalSpeed = 1.4r·tick^0.6; the 1e-4 floor keeps the log finite at tick 0.
        terminalSpeed = heat * Math.exp(VELOCITY_EXPONENT * Math.log(Math.max(tick, 1.0E-4)));
        dragDistance = radius * (0.42 + 0.2 * Math.min(terminalSpeed / kinetic, 1.0));
        logSpeedRatio = terminalSpeed > 1.0E-6 ? Math.log(terminalSpeed / kinetic) : 0.0;
        double speedRidge = smoothstep((tick - 0.3) / HALF_POINT);
        double speedRoll = 1.0 - smoothstep((tick - 7.0) / 5.0);
        // Non-zero only for penetrating, non-hollow shots past tick 0.3; speedRidge rises over
        // ticks 0.3–0.8 and speedRoll falls over ticks 7–12.
        impactFactor = penetrating && !hollowPoint && tick > 0.3
            ? 6.0 / dragDistance * Math.min(1.0, heat / terminalSpeed) * Math.exp(-tick / DRAG_DECAY_LENGTH) * speedRidge * speedRoll : 0.0;
        gustDecay = 1.5 * Math.exp(-tick / 3.0) + MIN_COEFFICIENT * Math.exp(-tick / 14.0);
        // Saturates with the integrated area: an area of 0.35 gives 1 - e^-1 ≈ 0.632.
        finalSpread = 1.0 - Math.exp(-integratedDistance / 0.35);
        lowSpeedBlend = smoothstep((tick - 0.5) / 8.0);
        tailBlend = smoothstep((tick - 10.0) / 6.0);
        double wind = windFactor(tick);
        // The two phases are the fractional parts of sigma and of sigma + 0.5, half a cell apart;
        // triangleNoise peaks at 1 when the phase is 0.5.
        double noisePhase = zSigma - Math.floor(zSigma);
        double noiseBias = zSigma + 0.5 - Math.floor(zSigma + 0.5);
        jitterX = noisePhase * wind;
        jitterY = noiseBias * wind;
        triangleNoise = 1.0 - Math.abs(2.0 * noisePhase - 1.0);
        // Even and odd salts keep the X and Y hash channels apart for the same cell; each is
        // scaled into [0, 64).
        noiseX = hashNoise(shotSeed, 2L * (long) Math.floor(zSigma)) * 64.0;
        noiseY = hashNoise(shotSeed, 2L * (long) Math.floor(zSigma + 0.5) + 1L) * 64.0;
        // The offset length ramps from 0 to 0.2 over ticks 6–18, along a per-seed heading in [0,
        // 2π).
        double noiseWeight = JITTER_SCALE * smoothstep((tick - 6.0) / 12.0);
        double heading = hashNoise(shotSeed, -7L) * Math.PI * 2.0;
        offsetX = noiseWeight * Math.cos(heading);
        offsetZ = noiseWeight * Math.sin(heading);
    }

    /** Ramps smoothly from 0.25 to 0.5 as the input goes from 3 to 7. */
    private static double windFactor(double distance) {
        return 0.25 + 0.25 * smoothstep((distance - 3.0) / 4.0);
    }

    /**
     * Rises from 0.18r at tick 0 toward r with rate 2.6 per tick, and is multiplied by 1.25 for
     * hollow points.
     */
    private double airResistance(double tick) {
        double radius = SpellMath.innerRadius(caliber);
        double curve = 1.0 - Math.exp(-tick * 2.6);
        double base = radius * (0.18 + 0.82 * curve);
        return base * (hollowPoint ? 1.25 : 1.0);
    }

    private double velocityDrag(double tick) {
        double radius = SpellMath.innerRadius(caliber);
        // Hollow points go from 0.3r toward 0.8r with a six-tick time constant.
        if (hollowPoint) {
            double hpDecay = 1.0 - Math.exp(-tick / 6.0);
            return radius * 0.3 + radius * 0.5 * hpDecay;
        }

        double floorN = 0.6 * radius;
        double tickCubed = tick * tick * tick;
        // t⁴ / (6(t³ + 1.331)) is near 0 for small t and grows like t/6 later; the square root of
        // 1 - e^-x then moves the result from 0.6r toward glowTicks(caliber).
        double integral = tickCubed * tick / ((tickCubed + BALLISTIC_SHAPE) * SIGMOID_WIDTH);
        double exponent = 1.0 - Math.exp(-integral);
        double dynamicRange = SpellMath.glowTicks(caliber) - floorN;
        return floorN + dynamicRange * Math.sqrt(exponent);
    }

    private double combinedDrag(double tick) {
        double base = airResistance(tick);
        // Only velocityDrag's growth since tick 0 is added, so at tick 0 this equals
        // airResistance.
        return base + CROSS_SECTION_WEIGHT * (velocityDrag(tick) - velocityDrag(0.0));
    }

    private static double smoothstep(double x) {
        double c = Math.min(Math.max(x, 0.0), 1.0);
        // Clamps to [0, 1], then computes 3c² - 2c³; for example, 0.5 gives 0.5.
        return c * c * (3.0 - 2.0 * c);
    }

    /** Deterministic hash used to split one shot seed across many noise channels; returns a value in [0, 1). */
    private static double hashNoise(long seed, long salt) {
        // The salted seed goes through two xor-shift-multiply rounds and a final xor-shift; the
        // top 53 bits times 2^-53 give an exactly representable double below 1.
        long value = seed + salt * 0x9E3779B97F4A7C15L;
        value = (value ^ value >>> 30) * 0xBF58476D1CE4E5B9L;
        value = (value ^ value >>> 27) * 0x94D049BB133111EBL;
        value = value ^ value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }
}
