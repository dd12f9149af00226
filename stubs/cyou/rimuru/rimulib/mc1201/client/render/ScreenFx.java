/*
 * Stand-in for the maker's library (rimulib, Forge): the per-frame screen composite parameters.
 * Callers combine values with max; the add methods keep the strongest (colours and places are not kept here).
 */
package cyou.rimuru.rimulib.mc1201.client.render;

public final class ScreenFx {
    public float desaturate, zoomBlur, grain, shake, aberration, bloom, bloomRadius, bloomWide, synthetic,
            vignette, impact, contrast, flash;

    public void addVignette(int rgb, float strength) {
        vignette = Math.max(vignette, strength);
    }

    public void addFlash(int rgb, float strength) {
        flash = Math.max(flash, strength);
    }

    public void addImpact(float strength, int pattern, float x01, float y01) {
        impact = Math.max(impact, strength);
    }

    public void reset() {
        desaturate = zoomBlur = grain = shake = aberration = bloom = bloomRadius = bloomWide = synthetic = 0f;
        vignette = impact = contrast = flash = 0f;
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
        return c;
    }
}
