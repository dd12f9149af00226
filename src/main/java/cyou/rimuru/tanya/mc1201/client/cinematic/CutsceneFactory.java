/*
 * Builds the cutscene of one shot, framed on the shot's subject and timed on the effect clock: it
 * blends in over the first 4 ticks, holds through the bolt and the detonation, and blends out
 * between ticks 40 and 60, when it ends.
 */
package cyou.rimuru.tanya.mc1201.client.cinematic;

import cyou.rimuru.rimulib.mc1201.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.tanya.mc1201.client.fx.SpellFx;

public final class CutsceneFactory {
    private static final float BLEND_IN = 4.0F, HOLD_END = 40.0F, END = 60.0F;

    private CutsceneFactory() {
    }

    public static Cutscene create(Subject subject, SpellFx fx) {
        return new Cutscene(subject, () -> {
            float age = fx.getAge(1.0F);
            if (fx.isFinished() || age >= END) return -1.0;
            if (age < BLEND_IN) return Math.max(0.0F, age / BLEND_IN);
            return Math.max(0.0F, Math.min(1.0F, (END - age) / (END - HOLD_END)));
        });
    }
}
