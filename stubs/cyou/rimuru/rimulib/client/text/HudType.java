// Stand-in for the maker's library (rimulib, Fabric): filled shapes with float corners in GUI
// pixels, added to the DrawContext's list of what is drawn.
package cyou.rimuru.rimulib.client.text;

import net.minecraft.class_332;

public final class HudType {
    private HudType() {
    }

    public static void quad(class_332 ctx, float x0, float y0, float x1, float y1, float x2, float y2,
                            float x3, float y3, int argb) {
        ctx.record("quad", new float[]{x0, y0, x1, y1, x2, y2, x3, y3}, argb, null);
    }

    public static void box(class_332 ctx, float x, float y, float w, float h, int argb) {
        quad(ctx, x, y, x + w, y, x + w, y + h, x, y + h, argb);
    }
}
