/*
 * Stand-in for Mojang's render-system facade (com.mojang.blaze3d.systems.RenderSystem). Both ports use
 * this class name: the Fabric port's members and the Forge port's each keep to their own part below.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {

    private RenderSystem() {
    }

    // ---- Fabric port ----

    private static Thread fabricRenderThread;

    /** assertOnRenderThread: the render thread is the first thread that asks. */
    public static void assertOnRenderThread() {
        if (fabricRenderThread == null) fabricRenderThread = Thread.currentThread();
        if (fabricRenderThread != Thread.currentThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }
    // ---- end of the Fabric port's members ----

    // ---- Forge port ----

    // ---- end of the Forge port's members ----
}
