/*
 * The cutscene of one cast, framed on the cast's subject and timed on the cast clock: it blends
 * in over the first 4 ticks, holds through the bolt and the detonation, and blends out between
 * ticks 40 and 60, when it finishes.
 */
package cyou.rimuru.tanya.client.cinematic;

import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.tanya.client.fx.CastEffect;

/** Cutscene timed on a cast. */
public final class CastCutscene implements Cutscene {
    private static final float BLEND_IN = 4.0F;
    private static final float HOLD_END = 40.0F;
    private static final float END = 60.0F;

    private final Subject subject;
    private final CastEffect cast;

    private CastCutscene(Subject subject, CastEffect cast) {
        this.subject = subject;
        this.cast = cast;
    }

    public static Cutscene create(Subject subject, CastEffect cast) {
        return new CastCutscene(subject, cast);
    }

    @Override
    public Subject subject() {
        return subject;
    }

    @Override
    public float weight() {
        float time = cast.getTime(1.0F);
        if (time < BLEND_IN) {
            return Math.max(0.0F, time / BLEND_IN);
        }
        return Math.max(0.0F, Math.min(1.0F, (END - time) / (END - HOLD_END)));
    }

    @Override
    public boolean finished() {
        return cast.isExpired() || cast.getTime(1.0F) >= END;
    }
}
