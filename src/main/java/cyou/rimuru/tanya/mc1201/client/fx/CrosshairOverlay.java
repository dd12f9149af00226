/*
 * Draws the HUD layer each frame. When the scope setting is on, it draws a dark mask outside a
 * circle of 0.46 × screen height, softens the mask's edge with six translucent rings, and draws a
 * crosshair inside. It then labels the local player's tracked point from TrackerLookup with its
 * rounded distance from the eye. Nothing is drawn without a player or while minecraft.f_91080_ is
 * set.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import cyou.rimuru.tanya.mc1201.client.ColorUtil;
import cyou.rimuru.tanya.mc1201.client.QuadRenderer;

public final class CrosshairOverlay {
    private CrosshairOverlay() {
    }

    public static void render(GuiGraphics graphics, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91080_ != null) {
            return;
        }
        if (FxSettings.isScopeOverlayEnabled()) {
            drawReticle(graphics);
        }

        TrackerLookup.TrackSnapshot snapshot = TrackerLookup.find(player.m_19879_());
        if (snapshot != null) {
            // The partial tick serves both for interpolating the snapshot and for the eye position.
            drawDistanceLabel(graphics, TrackerLookup.interpolatedPosition(snapshot, partialTick), player.m_20299_(partialTick));
        }
    }

    private static void drawReticle(GuiGraphics graphics) {
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        float centerX = width * 0.5F;
        float centerY = height * 0.5F;
        float vignetteRadius = height * 0.46F;
        int vignetteTint = 0xFF050404;
        int vignetteSegments = 72;
        // 1.5 × the larger side always reaches past the corners, whose distance from the centre is
        // at most about 0.71 × the larger side, so the 72 wedges cover everything outside the
        // circle.
        float vignetteOuter = Math.max(width, height) * 1.5F;
        for (int i = 0; i < vignetteSegments; i++) {
            double angleA = i * 2.0 * Math.PI / vignetteSegments;
            double angleB = (i + 1) * 2.0 * Math.PI / vignetteSegments;
            QuadRenderer.quad(graphics, centerX + (float)Math.cos(angleA) * vignetteRadius, centerY + (float)Math.sin(angleA) * vignetteRadius, centerX + (float)Math.cos(angleB) * vignetteRadius, centerY + (float)Math.sin(angleB) * vignetteRadius, centerX + (float)Math.cos(angleB) * vignetteOuter, centerY + (float)Math.sin(angleB) * vignetteOuter, centerX + (float)Math.cos(angleA) * vignetteOuter, centerY + (float)Math.sin(angleA) * vignetteOuter, vignetteTint);
        }

        // Six bands, each 1.2% of the radius wide, step inward with alpha 110, 92, 74, 56, 38, 20,
        // fading the mask's edge into the view.
        for (int ring = 0; ring < 6; ring++) {
            float radius = vignetteRadius * (1.0F - ring * 0.012F);
            int ringColor = ColorUtil.withAlpha(110 - ring * 18, 0x050404);
            for (int i = 0; i < vignetteSegments; i++) {
                double angleA = i * 2.0 * Math.PI / vignetteSegments;
                double angleB = (i + 1) * 2.0 * Math.PI / vignetteSegments;
                float innerRadius = radius - vignetteRadius * 0.012F;
                QuadRenderer.quad(graphics, centerX + (float)Math.cos(angleA) * radius, centerY + (float)Math.sin(angleA) * radius, centerX + (float)Math.cos(angleB) * radius, centerY + (float)Math.sin(angleB) * radius, centerX + (float)Math.cos(angleB) * innerRadius, centerY + (float)Math.sin(angleB) * innerRadius, centerX + (float)Math.cos(angleA) * innerRadius, centerY + (float)Math.sin(angleA) * innerRadius, ringColor);
            }
        }

        int reticleColor = 0xF0060504;
        // At a height of 480, the radius is 220.8, so the bars are about 7.7 px thick with a 26.5
        // px gap around the centre.
        float thickness = vignetteRadius * 0.035F;
        float gap = vignetteRadius * 0.12F;
        // Left and right bars run from the circle's edge to the gap; only a lower vertical bar is
        // drawn, with none above.
        QuadRenderer.rect(graphics, centerX - vignetteRadius, centerY - thickness * 0.5F, vignetteRadius - gap, thickness, reticleColor);
        QuadRenderer.rect(graphics, centerX + gap, centerY - thickness * 0.5F, vignetteRadius - gap, thickness, reticleColor);
        QuadRenderer.rect(graphics, centerX - thickness * 0.5F, centerY + gap, thickness, vignetteRadius - gap, reticleColor);
        float dotHalf = 0.4F;
        // A tapered post narrows from 0.7 × thickness at the gap to a 0.8-unit tip at the centre.
        QuadRenderer.quad(graphics, centerX - thickness * 0.35F, centerY + gap, centerX + thickness * 0.35F, centerY + gap, centerX + dotHalf, centerY, centerX - dotHalf, centerY, reticleColor);
        // A thin translucent line spans ±gap through the centre, crossing the empty middle.
        QuadRenderer.rect(graphics, centerX - gap, centerY - 0.35F, gap * 2.0F, 0.7F, 0xB0060504);
    }

    private static void drawDistanceLabel(GuiGraphics graphics, Vec3 targetCenter, Vec3 eye) {
        float[] screen = EffectManager.projectToScreen(targetCenter, graphics);
        // A null projection means the point can't be shown, so no label is drawn.
        if (screen == null) {
            return;
        }

        // The distance is rounded to whole units, for example 37.6 becomes "38 m".
        String label = Math.round(eye.m_82554_(targetCenter)) + " m";
        Minecraft minecraft = Minecraft.m_91087_();
        // Centred horizontally using the font's string width, drawn 10 px below the projected
        // point, with a shadow.
        graphics.m_280056_(minecraft.f_91062_, label, (int)(screen[0] - minecraft.f_91062_.m_92895_(label) * 0.5F), (int)(screen[1] + 10.0F), 0xFFF4C95D, true);
    }
}
