/*
 * Fills GUI quads and rectangles at float coordinates through the graphics pose, blended and
 * without culling, since callers pass quads in either winding.
 */
package cyou.rimuru.tanya.mc1201.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

public final class QuadRenderer {
    private QuadRenderer() {
    }

    /** One quad with its corners in the given order. */
    public static void quad(GuiGraphics g, float x1, float y1, float x2, float y2, float x3, float y3,
                            float x4, float y4, int argb) {
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        b.m_252986_(pose, x1, y1, 0f).m_193479_(argb).m_5752_();
        b.m_252986_(pose, x2, y2, 0f).m_193479_(argb).m_5752_();
        b.m_252986_(pose, x3, y3, 0f).m_193479_(argb).m_5752_();
        b.m_252986_(pose, x4, y4, 0f).m_193479_(argb).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** An axis-aligned rectangle from (x, y), w wide and h high. */
    public static void rect(GuiGraphics g, float x, float y, float w, float h, int argb) {
        quad(g, x, y, x, y + h, x + w, y + h, x + w, y, argb);
    }
}
