// Stand-in for the maker's library (rimulib, Fabric): full-screen effect parameters of one frame.
// Contributors raise them; every parameter rests at 0.
package cyou.rimuru.rimulib.client.render;

public final class ScreenFx {
    public float bloom;
    public float bloomRadius;
    public float bloomWide;
    public float aberration;
    public float desaturate;
    public float zoomBlur;
    public float grain;
    public float shake;
    public float synthetic;
    public float vignette;
    public float impact;
    public float contrast;
    public float flash;

    /** The strongest vignette wins (its colour is not kept here). */
    public void addVignette(int rgb, float strength) {
        vignette = Math.max(vignette, strength);
    }

    /** The strongest flash wins (its colour is not kept here). */
    public void addFlash(int rgb, float strength) {
        flash = Math.max(flash, strength);
    }

    /** A screen impact at (x, y): only its strength is kept. */
    public void addImpact(float strength, int layout, float x, float y) {
        impact = Math.max(impact, strength);
    }

    public void reset() {
        bloom = bloomRadius = bloomWide = aberration = desaturate = zoomBlur = grain = shake = synthetic = 0.0F;
        vignette = impact = contrast = flash = 0.0F;
    }

    public boolean idle() {
        return bloom == 0 && bloomRadius == 0 && bloomWide == 0 && aberration == 0 && desaturate == 0
            && zoomBlur == 0 && grain == 0 && shake == 0 && synthetic == 0 && vignette == 0 && impact == 0
            && contrast == 0 && flash == 0;
    }

    public ScreenFx copy() {
        ScreenFx copy = new ScreenFx();
        copy.bloom = bloom;
        copy.bloomRadius = bloomRadius;
        copy.bloomWide = bloomWide;
        copy.aberration = aberration;
        copy.desaturate = desaturate;
        copy.zoomBlur = zoomBlur;
        copy.grain = grain;
        copy.shake = shake;
        copy.synthetic = synthetic;
        copy.vignette = vignette;
        copy.impact = impact;
        copy.contrast = contrast;
        copy.flash = flash;
        return copy;
    }
}
