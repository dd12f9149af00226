/*
 * Stand-in for Mojang's render-system facade (com.mojang.blaze3d.systems.RenderSystem). Both ports use
 * this class name: the Fabric port's members and the Forge port's each keep to their own part below.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private RenderSystem() {
    }

    // ---- Fabric port ----

    // ---- end of the Fabric port's members ----

    // ---- Forge port ----

    private static Thread renderThread;

    /** Marks the calling thread as the render thread (done by the stand-in client when it opens its window). */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    /** Both ports: the render thread is the one the stand-in client marked, else the first thread that asks. */
    public static void assertOnRenderThread() {
        if (renderThread == null) renderThread = Thread.currentThread();
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    private static final org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();

    /** The projection of what is being drawn (the stand-in game renderer sets the hand's before the hand pass). */
    public static void setProjectionMatrix(org.joml.Matrix4f projection) {
        projectionMatrix.set(projection);
    }

    public static org.joml.Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    /** The program of the next draw: unused here, where the GUI's quads are only recorded. */
    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> supplier) {
    }

    public static void enableBlend() {
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_BLEND);
    }

    public static void disableBlend() {
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_BLEND);
    }

    public static void defaultBlendFunc() {
        org.lwjgl.opengl.GL14.glBlendFuncSeparate(org.lwjgl.opengl.GL11.GL_SRC_ALPHA, org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA,
                org.lwjgl.opengl.GL11.GL_ONE, org.lwjgl.opengl.GL11.GL_ZERO);
    }

    public static void enableCull() {
        org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_CULL_FACE);
    }

    // ---- end of the Forge port's members ----
}
