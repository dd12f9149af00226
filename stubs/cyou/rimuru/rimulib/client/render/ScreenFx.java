// Stand-in for the maker's library (rimulib, Fabric): full-screen effect parameters of one frame.
// Contributors raise them; every parameter rests at 0.
package cyou.rimuru.rimulib.client.render;

import java.util.ArrayList;
import java.util.List;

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
    public int vignetteColor;
    public float impact;
    public float contrast;
    public float flash;
    public int flashColor;
    /** Screen impacts: strength, layout, x, y (0..1, y up). */
    public final List<float[]> impacts = new ArrayList<>();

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

    public void addImpact(float strength, int layout, float x, float y) {
        impact = Math.max(impact, strength);
        impacts.add(new float[]{strength, layout, x, y});
    }

    public void reset() {
        bloom = bloomRadius = bloomWide = aberration = desaturate = zoomBlur = grain = shake = synthetic = 0.0F;
        vignette = impact = contrast = flash = 0.0F;
        vignetteColor = flashColor = 0;
        impacts.clear();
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
        copy.addVignette(vignetteColor, vignette);
        copy.impact = impact;
        copy.contrast = contrast;
        copy.addFlash(flashColor, flash);
        copy.impacts.addAll(impacts);
        return copy;
    }
}
