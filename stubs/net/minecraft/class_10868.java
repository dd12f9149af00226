// Stand-in for Minecraft's GlTexture (class_10868): a GpuTexture backed by an OpenGL texture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

public class class_10868 extends GpuTexture {
    private final int glId;

    private class_10868(int glId) {
        this.glId = glId;
    }

    /** getGlId */
    public int method_68427() {
        return glId;
    }

    /** A texture of the given internal format and size, filled from pixels (may be null), all levels given. */
    public static class_10868 create(int internalFormat, int format, int type, int width, int height, ByteBuffer... levels) {
        int id = GL11.glGenTextures();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        for (int level = 0; level < levels.length; level++) {
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, level, internalFormat, Math.max(1, width >> level),
                Math.max(1, height >> level), 0, format, type, levels[level]);
        }
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, levels.length - 1);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, previous);
        return new class_10868(id);
    }

    /** A blank RGBA8 texture of one colour (0xRRGGBBAA) with a full mip chain. */
    public static class_10868 blank(int width, int height, int rgba) {
        int levels = 1 + (int) (Math.log(Math.max(width, height)) / Math.log(2));
        ByteBuffer[] data = new ByteBuffer[levels];
        for (int level = 0; level < levels; level++) {
            int w = Math.max(1, width >> level);
            int h = Math.max(1, height >> level);
            data[level] = org.lwjgl.BufferUtils.createByteBuffer(w * h * 4);
            for (int i = 0; i < w * h; i++) {
                data[level].put((byte) (rgba >>> 24)).put((byte) (rgba >> 16)).put((byte) (rgba >> 8)).put((byte) rgba);
            }
            data[level].flip();
        }
        return create(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, width, height, data);
    }

    /** A packed depth-stencil texture. */
    public static class_10868 depth(int width, int height) {
        return create(GL30.GL_DEPTH24_STENCIL8, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, width, height,
            (ByteBuffer) null);
    }
}
