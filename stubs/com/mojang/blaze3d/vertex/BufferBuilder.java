/* Stand-in for Mojang's vertex buffer builder (com.mojang.blaze3d.vertex.BufferBuilder): x, y, z, ARGB per vertex. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private VertexFormat.Mode mode;
    private final List<float[]> vertices = new ArrayList<>();
    private float[] current;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        vertices.clear();
    }

    /** vertex: the position transformed by the pose */
    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector3f p = pose.transformPosition(new Vector3f(x, y, z));
        current = new float[]{p.x, p.y, p.z, 0};
        return this;
    }

    /** color (ARGB) */
    public BufferBuilder m_193479_(int argb) {
        current[3] = Float.intBitsToFloat(argb);
        return this;
    }

    /** endVertex */
    public void m_5752_() {
        vertices.add(current);
    }

    /** end */
    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, List.copyOf(vertices));
    }

    public record RenderedBuffer(VertexFormat.Mode mode, List<float[]> vertices) {
    }
}
