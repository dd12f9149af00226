/*
 * The rifle's recoil over the first 30 cast ticks: a quick kick up to full strength at tick 3,
 * then a slow settle back to rest at tick 30. Zero at both ends, so the view does not jump.
 */
package cyou.rimuru.tanya.client.anim;

/** Recoil strength 0..1 over cast time in ticks. */
public final class RecoilCurve {
    private static final float KICK = 3.0F;
    private static final float END = 30.0F;

    private RecoilCurve() {
    }

    public static float sample(float time) {
        if (time <= 0.0F || time >= END) {
            return 0.0F;
        }
        if (time < KICK) {
            float rise = 1.0F - time / KICK;
            return 1.0F - rise * rise;
        }
        float settle = 1.0F - (time - KICK) / (END - KICK);
        return settle * settle;
    }
}
