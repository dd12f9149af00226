/* Stand-in for Mojang's buffer uploader (com.mojang.blaze3d.vertex.BufferUploader): records the buffers drawn. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    public static final List<BufferBuilder.RenderedBuffer> drawn = new ArrayList<>();

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawn.add(buffer);
    }
}
