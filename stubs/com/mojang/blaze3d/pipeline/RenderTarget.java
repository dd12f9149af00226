/*
 * Stand-in for Mojang's render target (com.mojang.blaze3d.pipeline.RenderTarget): a framebuffer
 * whose colour (RGBA8) and depth (DEPTH24_STENCIL8) are real GL textures of the given size.
 */
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;
    private final int colorTexture, depthTexture, framebuffer;

    /**
     * Mojang's RenderTarget is abstract, takes only whether to use depth, and sizes its buffers
     * later on resize; this stub is concrete and creates a colour and a depth-stencil texture of
     * the given size at once.
     */
    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
        colorTexture = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        depthTexture = texture(GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8);
        framebuffer = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTexture, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTexture, 0);
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("main render target incomplete");
        }
    }

    private int texture(int internal, int format, int type) {
        int tex = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, f_83915_, f_83916_, 0, format, type, (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return tex;
    }

    /** getColorTextureId */
    public int m_83975_() {
        return colorTexture;
    }

    /** getDepthTextureId */
    public int m_83980_() {
        return depthTexture;
    }

    /** Clears colour to the given RGB and depth to 1 (bindWrite + clear). */
    public void clear(float r, float g, float b) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL11.glViewport(0, 0, f_83915_, f_83916_);
        GL11.glColorMask(true, true, true, true);
        GL11.glDepthMask(true);
        GL11.glClearColor(r, g, b, 1f);
        GL11.glClearDepth(1.0);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /** The colour attachment as RGBA bytes, bottom row first. */
    public ByteBuffer readPixels() {
        ByteBuffer out = BufferUtils.createByteBuffer(f_83915_ * f_83916_ * 4);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
        GL11.glReadPixels(0, 0, f_83915_, f_83916_, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, out);
        return out;
    }
}
