/*
 * Stand-in for the maker's library (rimulib, Forge): the per-frame screen composite parameters.
 * Callers combine values with max; the add methods keep the colour or pattern of the strongest.
 */
package cyou.rimuru.rimulib.mc1201.client.render;

public final class ScreenFx {
    public float desaturate, zoomBlur, grain, shake, aberration, bloom, bloomRadius, bloomWide, synthetic,
            vignette, impact, contrast, flash;
    public int vignetteColor, flashColor, impactPattern;
    /** Where the strongest impact sits, 0..1 with y up. */
    public float impactX, impactY;

    public void addVignette(int rgb, float strength) {
        if (strength > vignette) {
            vignette = strength;
            vignetteColor = rgb;
        }
    }

    public void addFlash(int rgb, float strength) {
        if (strength > flash) {
            flash = strength;
            flashColor = rgb;
        }
    }

    public void addImpact(float strength, int pattern, float x01, float y01) {
        if (strength > impact) {
            impact = strength;
            impactPattern = pattern;
            impactX = x01;
            impactY = y01;
        }
    }

    public void reset() {
        desaturate = zoomBlur = grain = shake = aberration = bloom = bloomRadius = bloomWide = synthetic = 0f;
        vignette = impact = contrast = flash = 0f;
        vignetteColor = flashColor = impactPattern = 0;
        impactX = impactY = 0f;
    }

    /** True when nothing would change the image. */
    public boolean idle() {
        return desaturate <= 0 && zoomBlur <= 0 && grain <= 0 && shake <= 0 && aberration <= 0 && bloom <= 0
                && bloomRadius <= 0 && bloomWide <= 0 && synthetic <= 0 && vignette <= 0 && impact <= 0 && contrast <= 0 && flash <= 0;
    }

    public ScreenFx copy() {
        ScreenFx c = new ScreenFx();
        c.desaturate = desaturate; c.zoomBlur = zoomBlur; c.grain = grain; c.shake = shake;
        c.aberration = aberration; c.bloom = bloom; c.bloomRadius = bloomRadius; c.bloomWide = bloomWide;
        c.synthetic = synthetic; c.vignette = vignette; c.impact = impact; c.contrast = contrast; c.flash = flash;
        c.vignetteColor = vignetteColor; c.flashColor = flashColor; c.impactPattern = impactPattern;
        c.impactX = impactX; c.impactY = impactY;
        return c;
    }
}
