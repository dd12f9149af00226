/* The rifle's recoil over the first 30 ticks of a cast: a sharp kick that settles back to 0. */
package cyou.rimuru.tanya.mc1201.client.anim;

public final class RecoilCurve {
    /** Ticks until the recoil has settled. */
    private static final float SETTLE_TICKS = 30f;

    private RecoilCurve() {
    }

    /**
     * 0 at age 0, peaking at 1 after 2 ticks, then easing back to 0 at 30 (and after): a fast
     * rise, then a smoothstep fall, so the tilt meets the untilted pose without a jump.
     */
    public static float sample(float ageTicks) {
        if (ageTicks <= 0f || ageTicks >= SETTLE_TICKS) return 0f;
        if (ageTicks < 2f) return ageTicks / 2f;
        float u = (ageTicks - 2f) / (SETTLE_TICKS - 2f);
        return 1f - u * u * (3f - 2f * u);
    }
}
