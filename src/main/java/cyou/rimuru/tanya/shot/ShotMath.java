/*
 * Static, stateless formulas that turn charge ticks into a charge fraction and a power, and power
 * into ranges, crater depth, wave travel and settle times. Every range is linear in power, the wave
 * distance approaches the long range exponentially with its exact inverse in timeToReach, and
 * settledRange bisects over settleTime.
 */
package cyou.rimuru.tanya.shot;

/** Pure math for the shot spells. */
public final class ShotMath {

    public static final int MIN_MID_CHARGE = 2;
    public static final int MID_CHARGE_END = 12;
    /** Tick of the detonation. */
    public static final int WIND_UP_TICKS = 18;
    /** Last tick of the expanding wave. */
    public static final int BLAST_TICK = 178;
    public static final int LIFETIME_TICKS = 420;
    /** Charge ticks for a full charge. */
    public static final int FULL_CHARGE = 200;
    public static final int MIN_CHARGE_TICKS = 10;
    /** Charge ticks per tier. */
    public static final int CHARGE_PER_TIER = 40;

    /** Cap on the time returned by {@link #timeToReach}, in seconds. */
    private static final double MAX_WAVE_SECONDS = 8.0;
    /** Upper bound of {@link #clampedRange}. */
    private static final double MAX_RANGE = 2048.0;
    public static final double ARRIVAL_PAD = 0.5;
    public static final double KNOCK_FACTOR = 3.0;
    public static final double CUTOFF_PAD = 24.0;
    public static final double FALL_DIVISOR = 28.0;
    public static final double FALL_BASE = 1.0;
    public static final double MIN_RATIO = 0.75;
    public static final double RISE_FACTOR = 1.35;
    public static final float MIN_POWER = 0.25F;
    public static final float MAX_POWER = 5.0F;
    
    private ShotMath() {
    }

    /**
     * Returns whether the value lies in the mid-charge window {@code [2, 12)}.
     *
     * @param tickCount the value to test
     * @return true inside the mid-charge window
     */
    public static boolean isMidCharge(double tickCount) {
        return tickCount >= MIN_MID_CHARGE && tickCount < MID_CHARGE_END;
    }

    /**
     * Piecewise-linear time for the given value.
     *
     * @param tickCount the value to convert
     * @return the time in seconds
     */
    public static double chargeTimeFor(double tickCount) {
        // The three pieces join up: 2 ticks give 0.1 s from both sides and 12 ticks give 2.1 s;
        // the middle piece adds 0.2 s per tick instead of 0.05, so 7 ticks give 1.1 s.
        if (tickCount < MIN_MID_CHARGE) return tickCount / 20.0;
        if (tickCount < MID_CHARGE_END) {
            return 0.1 + (tickCount - MIN_MID_CHARGE) / 5.0;
        }
        return 2.1 + (tickCount - MID_CHARGE_END) / 20.0;
    }

    /** Charge fraction, at most 1 once {@link #FULL_CHARGE} ticks are reached. */
    public static float chargeFraction(int tickCount) {
        // 100 ticks give 0.5; anything from 200 up gives 1.
        return Math.min(tickCount, FULL_CHARGE) / (float) FULL_CHARGE;
    }

    /**
     * Charge tier reached so far; stays on the top tier once fully charged.
     *
     * @param tickCount the number of ticks the charge has been held for
     * @return the charge tier from 1 to 5 depending on the charging time
     */
    public static int tierOf(int tickCount) {
        // Ticks 0-39 give tier 1, 40-79 tier 2, up to 160-199 tier 5; clamping to 199 keeps longer
        // charges on tier 5.
        return Math.min(5, 1 + Math.min(tickCount, FULL_CHARGE - 1) / CHARGE_PER_TIER);
    }

    /** Whether the charge has reached {@link #FULL_CHARGE} ticks. */
    public static boolean isFullyCharged(int tickCount) {
        return tickCount >= FULL_CHARGE;
    }

    /**
     * Power of a cast: a fifth of the skill power at no charge, the full power at full charge.
     *
     * @param charge the charge fraction from {@link #chargeFraction(int)}
     * @param power the skill power for this cast
     * @return the resulting power level
     */
    public static double scaledPower(float charge, float power) {
        // Example: charge 0.5 at skill power 2 gives 2 * 0.6 = 1.2.
        return power * (0.2 + 0.8 * charge);
    }

    /**
     * Short range: 34 blocks per unit of power.
     *
     * @param power the charge power level
     * @return the short range at the given power level
     */
    public static double shortRange(double power) {
        return 34.0 * power;
    }

    /**
     * The medium range: 110 blocks per unit of power.
     *
     * @param power the charge power level
     * @return the medium range of the blast
     */
    public static double mediumRange(double power) {
        return 110.0 * power;
    }

    /**
     * The long range: 360 blocks per unit of power.
     *
     * @param power the charge power level
     * @return the maximum range of the blast
     */
    public static double longRange(double power) {
        return 360.0 * power;
    }

    /**
     * Crater depth: 46 blocks per unit of power, capped at 256.
     *
     * @param power the charge power level
     * @return the crater depth in blocks
     */
    public static double craterDepthOf(double power) {
        // The cap takes over above a power of about 5.57.
        return Math.min(256.0, 46.0 * power);
    }

    /** Linear in power. */
    public static double fuseDelayOf(double power) {
        // Power 1 gives 260.
        return 30.0 + 230.0 * power;
    }

    /**
     * Distance the wave has reached after {@code time} seconds; approaches the long range.
     *
     * @param power the charge power level
     * @param time the time in seconds
     * @return the distance reached in blocks
     */
    public static double distanceReached(double power, double time) {
        // Time constant 2.2 s: at 2.2 s the wave covers about 63% of the long range, at 8 s about
        // 97%; negative times count as zero.
        return longRange(power) * (1.0 - Math.exp(-Math.max(0.0, time) / 2.2));
    }

    /**
     * The long range, stretched to 1.3 times the wanted distance and capped at 2048.
     *
     * @param power the charge power level
     * @param wanted the wanted distance in blocks
     * @return the clamped range
     */
    public static double clampedRange(double power, double wanted) {
        // Example: power 1 wanting 300 blocks gives max(360, 390) = 390.
        return Math.min(Math.max(longRange(power), wanted * 1.3), MAX_RANGE);
    }

    /**
     * Inverse of {@link #distanceReached}, capped at 8 seconds.
     *
     * @param power the charge power level
     * @param distance the distance in blocks
     * @return the number of seconds it takes to reach the distance
     */
    public static double timeToReach(double power, double distance) {
        double range = longRange(power);
        if (distance <= 0.0) return 0.0;
        if (distance >= range) return MAX_WAVE_SECONDS;
        // log1p keeps the inverse accurate for short distances; at power 1 a distance of 180 takes
        // -2.2 * ln(0.5), about 1.52 s, and distances past roughly 350.5 blocks hit the 8 s cap.
        return Math.min(-2.2 * Math.log1p(-distance / range), MAX_WAVE_SECONDS);
    }

    /**
     * Seconds until the ground at {@code distance} settles: the earliest and the latest settle
     * time, blended by {@code blend}.
     *
     * @param power the charge power level
     * @param distance the distance in blocks
     * @param blend 0 for the earliest settle time, 1 for the latest
     * @return the settle time in seconds
     */
    public static double settleTime(double power, double distance, double blend) {
        // Example at power 1 and distance 0: fallTime is 0, lead 28 takes about 0.18 s, so
        // earliest is about 0.68 and latest about 2.18; a blend of 1 returns latest, 0 returns
        // earliest.
        double fallTime = Math.sqrt(2.0 * Math.max(distance, 0.0) / FALL_DIVISOR);
        double lead = distance + 4.0 * power + CUTOFF_PAD;
        double reachedAtCap = distanceReached(power, MAX_WAVE_SECONDS);
        // Past what the wave covers in 8 s, the time keeps growing linearly at one second per
        // fifth of the long range.
        double arrival = lead < reachedAtCap
                ? timeToReach(power, lead) : MAX_WAVE_SECONDS + (lead - reachedAtCap) / (0.2 * longRange(power));
        double earliest = Math.max(arrival + ARRIVAL_PAD, MIN_RATIO * fallTime);
        // The latest stays between 1.5 and about 4.2 after the earliest.
        double latest = Math.min(Math.max(FALL_BASE + RISE_FACTOR * fallTime, earliest + 1.5),
                earliest + 4.199999999999999);
        return earliest + (latest - earliest) * blend;
    }

    /**
     * The largest distance, up to the clamped crater range, whose latest
     * {@link #settleTime} is at most {@code seconds}; found by bisection.
     *
     * @param power the charge power level
     * @param seconds the seconds since detonation
     * @return the distance in blocks
     */
    public static double settledRange(double power, double seconds) {
        // Bisection needs settleTime to grow with distance, which holds because every term
        // in it rises with distance.
        double hi = clampedRange(power, craterDepthOf(power));
        if (settleTime(power, hi, 1.0) <= seconds) return hi;
        double lo = 0.0;
        for (int iter = 0; iter < 24; iter++) {
            double mid = 0.5 * (lo + hi);
            if (settleTime(power, mid, 1.0) <= seconds) lo = mid;
            else hi = mid;
        }
        // After 24 halvings the answer lies within hi / 2^24 of the crossing, about 2e-5 blocks
        // for hi of 360; a time below the settle time at distance 0 returns 0.
        return lo;
    }
}
