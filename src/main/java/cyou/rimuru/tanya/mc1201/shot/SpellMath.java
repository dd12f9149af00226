/*
 * Holds the tick schedule and the power-scaled curves that ExplosionFormula follows. Charge comes
 * from hold ticks and scales power, power scales every radius, and the wave front grows toward
 * maxReach along an exponential curve. timeToReach inverts that curve, settleTime adds a fall time
 * for the ground at a distance, and settledRange inverts settleTime by bisection, so the three
 * must stay consistent with flightDistance.
 */
package cyou.rimuru.tanya.mc1201.shot;

/**
 * Pure curves for the Explosion Formula: charge, power, radii and the timing
 * of the expanding wave. No Minecraft types.
 */
public final class SpellMath {

    public static final int MIN_MID_CHARGE = 2;
    public static final int MID_CHARGE_END = 12;
    public static final int WINDUP_TICKS = 18;
    public static final int DETONATE_TICK = 178;
    public static final int LIFETIME_TICKS = 420;
    /** Hold time for a full charge. */
    public static final int FULL_CHARGE_TICKS = 200;
    public static final int MIN_CHARGE_TICKS = 10;
    /** Hold time per charge tier. */
    public static final int TICKS_PER_TIER = 40;
    private static final double MAX_FLIGHT_SECONDS = 8.0;
    private static final double MAX_DISTANCE = 2048.0;
    public static final double ARRIVAL_PAD = 0.5;
    public static final double SETTLE_SPREAD = 3.0;
    public static final double SHELL_LEAD = 24.0;
    public static final double FALL_ACCEL = 28.0;
    public static final double FALL_BASE = 1.0;
    public static final double FALL_MIN_FACTOR = 0.75;
    public static final double FALL_FACTOR = 1.35;
    public static final float MIN_POWER = 0.25F;
    public static final float MAX_POWER = 5.0F;

    private SpellMath() {
    }

    public static boolean isMidCharge(double value) {
        return value >= MIN_MID_CHARGE && value < MID_CHARGE_END;
    }

    /** Piecewise-linear time scale: slow below 2, fast up to 12, slow after. */
    public static double scaledSeconds(double value) {
        // The pieces meet: 2 maps to 0.1 from both sides and 12 to 2.1; example: 7 gives 0.1 + 5/5
        // = 1.1.
        if (value < MIN_MID_CHARGE) {
            return value / 20.0;
        }
        if (value < MID_CHARGE_END) {
            return 0.1 + (value - MIN_MID_CHARGE) / 5.0;
        }
        return 2.1 + (value - MID_CHARGE_END) / 20.0;
    }

    /** Fraction 0..1 of a full charge. */
    public static float chargeFraction(int ticks) {
        // Held ticks above 200 count as 200, so the fraction never exceeds 1; 50 ticks give 0.25.
        return Math.min(ticks, FULL_CHARGE_TICKS) / (float) FULL_CHARGE_TICKS;
    }

    /** Charge tier 1..5. */
    public static int chargeTier(int ticks) {
        // Example: 0..39 ticks give tier 1 and 160..199 give tier 5; 200 or more is clamped to
        // 199, so the tier never passes 5.
        return Math.min(5, 1 + Math.min(ticks, FULL_CHARGE_TICKS - 1) / TICKS_PER_TIER);
    }

    public static boolean isFullyCharged(int ticks) {
        return ticks >= FULL_CHARGE_TICKS;
    }

    public static double powerScaled(float charge, float power) {
        // A zero charge still yields 20% of the power.
        return power * (0.2 + 0.8 * charge);
    }

    public static double innerRadius(double power) {
        return 34.0 * power;
    }

    public static double outerRange(double power) {
        return 110.0 * power;
    }

    public static double maxReach(double power) {
        return 360.0 * power;
    }

    public static double craterDepth(double power) {
        // Depth is capped at 256, which power reaches just above 5.56.
        return Math.min(256.0, 46.0 * power);
    }

    public static double glowTicks(double power) {
        return 30.0 + 230.0 * power;
    }

    /** Distance the wave has covered after {@code seconds}. */
    public static double flightDistance(double power, double seconds) {
        // The front nears maxReach without reaching it: about 63% at 2.2 s and about 97.4% at the
        // 8 s cap.
        return maxReach(power) * (1.0 - Math.exp(-Math.max(0.0, seconds) / 2.2));
    }

    public static double maxDistance(double power, double depth) {
        // The larger of reach and 1.3 times the depth, never above 2048.
        return Math.min(Math.max(maxReach(power), depth * 1.3), MAX_DISTANCE);
    }

    /** Seconds for the wave to cover {@code distance}, capped. */
    public static double timeToReach(double power, double distance) {
        double reach = maxReach(power);
        if (distance <= 0.0) {
            return 0.0;
        }
        if (distance >= reach) {
            return MAX_FLIGHT_SECONDS;
        }
        // Inverse of flightDistance; example: power 1 and 180 blocks give -2.2 * ln(0.5), about
        // 1.53 s.
        return Math.min(-2.2 * Math.log1p(-distance / reach), MAX_FLIGHT_SECONDS);
    }

    /**
     * Seconds until the ground at {@code distance} settles; {@code blend}
     * moves between the earliest and the latest settle time.
     */
    public static double settleTime(double power, double distance, double blend) {
        // fallTime solves distance = FALL_ACCEL * t^2 / 2 for t.
        double fallTime = Math.sqrt(2.0 * Math.max(distance, 0.0) / FALL_ACCEL);
        double lead = distance + 4.0 * power + SHELL_LEAD;
        double capDistance = flightDistance(power, MAX_FLIGHT_SECONDS);
        // Past the distance the front covers by 8 s, the time grows linearly at 0.2 * maxReach per
        // second, and start is never below 0.75 times the fall time.
        double start = Math.max((lead < capDistance ? timeToReach(power, lead)
                : MAX_FLIGHT_SECONDS + (lead - capDistance) / (0.2 * maxReach(power))) + ARRIVAL_PAD,
                FALL_MIN_FACTOR * fallTime);
        // The latest settle time is kept between 1.5 and 4.2 seconds after start; example: power 1
        // at distance 0 gives start about 0.68 and a latest time of about 2.18.
        return start + (Math.min(Math.max(FALL_BASE + FALL_FACTOR * fallTime, start + 1.5),
                start + 4.199999999999999) - start) * blend;
    }

    /** Farthest distance settled after {@code seconds}, by bisection. */
    public static double settledRange(double power, double seconds) {
        double high = maxDistance(power, craterDepth(power));
        // Any time at or past the settle time of the farthest distance returns that distance
        // without bisecting.
        if (settleTime(power, high, 1.0) <= seconds) {
            return high;
        }
        double low = 0.0;
        // Twenty-four halvings narrow the range to high / 2^24, about 2e-5 blocks for power 1; the
        // bisection relies on settleTime growing with distance.
        for (int step = 0; step < 24; step++) {
            double mid = 0.5 * (low + high);
            if (settleTime(power, mid, 1.0) <= seconds) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }
}
