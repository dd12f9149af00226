// Stand-in for Minecraft's Framebuffer (class_276): colour (RGBA8) and depth (depth-stencil)
// attachments that are real GL textures, attached to a GL framebuffer.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class class_276 {
    /** textureWidth, textureHeight */
    public final int field_1482;
    public final int field_1481;
    private final class_10868 color;
    private final class_10868 depth;
    public final int fbo;

    /**
     * The size is fixed once built, with no resize, and a depth attachment is always made, whereas
     * Minecraft's Framebuffer can be built without depth and be resized.
     */
    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
        color = class_10868.create(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, width, height, (ByteBuffer) null);
        depth = class_10868.depth(width, height);
        fbo = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, color.method_68427(), 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, depth.method_68427(), 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** getColorAttachment */
    public GpuTexture method_30277() {
        return color;
    }

    /** getDepthAttachment */
    public GpuTexture method_30278() {
        return depth;
    }

    /** Clears colour to rgb and depth to 1. */
    public void clear(int rgb) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        GL11.glViewport(0, 0, field_1482, field_1481);
        GL11.glClearColor((rgb >> 16 & 255) / 255F, (rgb >> 8 & 255) / 255F, (rgb & 255) / 255F, 1F);
        GL11.glClearDepth(1.0);
        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** The colour attachment as 0xRRGGBB per pixel, top row first. */
    public int[] readPixels() {
        ByteBuffer pixels = BufferUtils.createByteBuffer(field_1482 * field_1481 * 4);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, fbo);
        GL11.glReadPixels(0, 0, field_1482, field_1481, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        int[] rgb = new int[field_1482 * field_1481];
        for (int y = 0; y < field_1481; y++) {
            for (int x = 0; x < field_1482; x++) {
                int i = ((field_1481 - 1 - y) * field_1482 + x) * 4;
                rgb[y * field_1482 + x] = (pixels.get(i) & 255) << 16 | (pixels.get(i + 1) & 255) << 8 | pixels.get(i + 2) & 255;
            }
        }
        return rgb;
    }
}
