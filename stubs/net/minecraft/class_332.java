// Stand-in for Minecraft's DrawContext (class_332): records what the HUD draws, in GUI pixels.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** One drawn shape or text: its kind, points (x, y pairs), colour and text. */
    public record Drawn(String kind, float[] points, int argb, String text) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** drawText */
    public int method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        record("text", new float[]{x, y}, argb, text);
        return x + renderer.method_1727(text);
    }

    public void record(String kind, float[] points, int argb, String text) {
        drawn.add(new Drawn(kind, points, argb, text));
    }
}
