// Stand-in for Minecraft's MinecraftClient (class_310): one client per JVM, created on first use
// with a hidden GLFW window and a current OpenGL 3.3 core context. Holds the player, world,
// options, game renderer, the main render target (854x480), the texture manager with a blank
// block atlas, the block models, and a sound manager that records what plays. tick() runs the
// queued tasks, the world's mirror step, then the client tick events; render() draws one frame.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class class_310 {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_757 field_1773;
    public final class_315 field_1690 = new class_315();
    /** currentScreen */
    public Object field_1755;
    public final class_327 field_1772 = new class_327();
    public boolean paused;
    private final class_1041 window;
    private final class_276 framebuffer;
    private final class_1060 textureManager = new class_1060();
    private final class_1144 soundManager = new class_1144();
    private final class_776 blockRenderManager = new class_776();
    private final class_634 networkHandler = new class_634();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    private class_310() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (no display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "tanya_demo", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("no OpenGL 3.3 core context");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        window = new class_1041(handle, WIDTH, HEIGHT);
        framebuffer = new class_276(WIDTH, HEIGHT);
        textureManager.method_4616(class_1059.field_5275, new class_1044(class_10868.blank(256, 256, 0x9A8D7FFF)));
        field_1773 = new class_757(this);
    }

    /** getInstance */
    public static class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
        }
        return instance;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getTextureManager */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** isPaused */
    public boolean method_1493() {
        return paused;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** Queues a task for the client thread; queued tasks run at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** tick */
    public void method_1574() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
        if (field_1687 != null) {
            field_1687.mirror();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Draws one frame at this partial tick. */
    public void render(float tickDelta) {
        field_1773.method_3192(new class_9779(tickDelta), true);
    }

    /** Joins a world as this player. */
    public void join(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
    }

    /** disconnect */
    public void method_18099() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        field_1687 = null;
        field_1724 = null;
        tasks.clear();
    }
}
