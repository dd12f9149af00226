/*
 * Builds the cast cutscene: it frames the cast's subject and follows the effect's clock, fading in
 * over the first 3 ticks, holding through the impact and the first second after it (age 38), and
 * fading out by age 60, when it ends.
 */
package cyou.rimuru.tanya.mc1201.client.cinematic;

import cyou.rimuru.rimulib.mc1201.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.tanya.mc1201.client.fx.SpellFx;

public final class CutsceneFactory {
    private static final float FADE_IN = 3f, HOLD_END = 38f, END = 60f;

    private CutsceneFactory() {
    }

    public static Cutscene create(Subject subject, SpellFx fx) {
        return new Cutscene(subject, () -> {
            float age = fx.getAge(1f);
            if (fx.isFinished() || age > END) return -1.0;
            if (age < FADE_IN) return Math.max(0f, age) / FADE_IN;
            return age <= HOLD_END ? 1.0 : (END - age) / (END - HOLD_END);
        });
    }
}
