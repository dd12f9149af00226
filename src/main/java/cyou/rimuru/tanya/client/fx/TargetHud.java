/*
 * Draws a per-frame overlay: a darkened circular scope with a soft inner rim and a crosshair while
 * ScopeState reports scoped, and a rounded distance label under the target that TargetTracker
 * holds for the player's id. renderTargetHud is the only entry point. The private helpers read the
 * graphics size and FxManager's projection at call time, so nothing carries over between frames.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.text.HudType;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_9848;

/**
 * Scope overlay plus a bare distance readout for the tracked target.
 */
public final class TargetHud {

    private TargetHud() {
    }

    public static void renderTargetHud(class_332 graphics, float partialTick) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        // Neither overlay draws when there is no player or while field_1755 is set.
        if (player == null || client.field_1755 != null) {
            return;
        }

        if (ScopeState.isScoped()) {
            drawReticle(graphics);
        }

        // A null target still lets the reticle draw. partialTick interpolates both the target
        // position and the player position, so the label moves smoothly between ticks.
        TargetTracker.Target target = TargetTracker.targetOf(player.method_5628());
        if (target != null) {
            drawDistanceLabel(graphics, TargetTracker.positionOf(target, partialTick),
                    player.method_5836(partialTick));
        }
    }

    /** Scope overlay: darkens everything outside a centered circle, softens its edge and adds a crosshair. */
    private static void drawReticle(class_332 graphics) {
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        float cx = width * 0.5f;
        float cy = height * 0.5f;
        // The radius scales with height only, so the circle fits vertically at any aspect ratio.
        // For example, a height of 1080 gives r = 496.8.
        float r = height * 0.46f;

        int ring = 0xFF050404;

        int segments = 72;
        // Using 1.5 times the larger side puts each quad's outer edge past every screen corner. On
        // a 1920x1080 screen this gives 2880, while the farthest corner is about 1101 from the
        // center.
        float haloRadius = Math.max(width, height) * 1.5f;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            HudType.quad(graphics,
                    cx + (float) Math.cos(a0) * r, cy + (float) Math.sin(a0) * r,
                    cx + (float) Math.cos(a1) * r, cy + (float) Math.sin(a1) * r,
                    cx + (float) Math.cos(a1) * haloRadius, cy + (float) Math.sin(a1) * haloRadius,
                    cx + (float) Math.cos(a0) * haloRadius, cy + (float) Math.sin(a0) * haloRadius,
                    ring);
        }

        // Each band is 0.012r thick and starts where the previous one ended, because br2 equals
        // the next band's br. The six bands therefore tile 0.072r inward, with the first color
        // argument falling 110, 92, 74, 56, 38, 20.
        for (int band = 0; band < 6; band++) {
            float br = r * (1f - band * 0.012f);
            int bc = class_9848.method_61330(110 - band * 18, 0x050404);
            for (int i = 0; i < segments; i++) {
                double a0 = Math.PI * 2.0 * i / segments;
                double a1 = Math.PI * 2.0 * (i + 1) / segments;
                float br2 = br - r * 0.012f;
                HudType.quad(graphics,
                        cx + (float) Math.cos(a0) * br, cy + (float) Math.sin(a0) * br,
                        cx + (float) Math.cos(a1) * br, cy + (float) Math.sin(a1) * br,
                        cx + (float) Math.cos(a1) * br2, cy + (float) Math.sin(a1) * br2,
                        cx + (float) Math.cos(a0) * br2, cy + (float) Math.sin(a0) * br2,
                        bc);
            }
        }

        int bar = 0xF0060504;
        float t = r * 0.035f;
        float gap = r * 0.12f;
        // Bars are 0.035r thick and each stops 0.12r short of the center. Only the left, right and
        // lower bars are drawn; nothing is drawn above the center.
        HudType.box(graphics, cx - r, cy - t * 0.5f, r - gap, t, bar);
        HudType.box(graphics, cx + gap, cy - t * 0.5f, r - gap, t, bar);
        HudType.box(graphics, cx - t * 0.5f, cy + gap, t, r - gap, bar);
        // Tapers the lower bar from 0.7t wide at the gap down to 0.8 px at the center point.
        HudType.quad(graphics,
                cx - t * 0.35f, cy + gap,
                cx + t * 0.35f, cy + gap,
                cx + 0.4f, cy,
                cx - 0.4f, cy,
                bar);
        HudType.box(graphics, cx - gap, cy - 0.35f, gap * 2f, 0.7f, 0xB0060504);
    }

    /** Range readout below the sighted actor, drawn without any backing box. */
    private static void drawDistanceLabel(class_332 graphics, class_243 targetPos, class_243 eye) {
        float[] screen = FxManager.toScreen(targetPos, graphics);
        // When toScreen gives no screen point, no label is drawn.
        if (screen == null) {
            return;
        }
        // The distance is rounded to whole units, so 12.6 prints as "13 m".
        String text = Math.round(eye.method_1022(targetPos)) + " m";
        class_310 client = class_310.method_1551();
        int width = client.field_1772.method_1727(text);
        // Centered horizontally on the projected point and drawn 10 px below it.
        graphics.method_51433(client.field_1772, text, (int) (screen[0] - width * 0.5f), (int) (screen[1] + 10f),
                0xFFF4C95D, true);
    }
}
