/* Colour packing helpers for the HUD. */
package cyou.rimuru.tanya.mc1201.client;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** ARGB from an alpha 0..255 and an RGB colour. */
    public static int withAlpha(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }
}
