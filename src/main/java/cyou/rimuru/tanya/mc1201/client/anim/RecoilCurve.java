/*
 * The rifle's recoil over the first 30 ticks of a shot: a quick kick up to full strength at tick
 * 3, then a slow settle back to rest at tick 30. Zero at both ends, so the view does not jump.
 */
package cyou.rimuru.tanya.mc1201.client.anim;

public final class RecoilCurve {
    private static final float KICK = 3.0F;
    private static final float END = 30.0F;

    private RecoilCurve() {
    }

    /** Recoil strength 0..1 at an effect age in ticks. */
    public static float sample(float ageTicks) {
        if (ageTicks <= 0.0F || ageTicks >= END) {
            return 0.0F;
        }
        if (ageTicks < KICK) {
            float rise = 1.0F - ageTicks / KICK;
            return 1.0F - rise * rise;
        }
        float settle = 1.0F - (ageTicks - KICK) / (END - KICK);
        return settle * settle;
    }
}
