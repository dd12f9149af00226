/*
 * Stand-in for Minecraft's client (net.minecraft.client.Minecraft): one instance that opens a
 * hidden GLFW window with a real OpenGL 3.3 core context, and holds the level, the local player,
 * the renderer with its camera, options, font, sounds, textures, block models and the main render target.
 */
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Minecraft {
    private static Minecraft instance;

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public ForgeGui f_91065_ = new ForgeGui();
    /** screen */
    public Screen f_91080_;
    public boolean paused;
    private final Window window;
    private final RenderTarget mainTarget;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();

    /** Opens the hidden window and its GL context on the calling thread, which becomes the render thread. */
    public Minecraft(int width, int height, int guiScale) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long handle = GLFW.glfwCreateWindow(width, height, "tanya_demo", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("no GL 3.3 core context");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        window = new Window(width, height, guiScale);
        mainTarget = new RenderTarget(width, height);
        f_91063_ = new GameRenderer();
        // Placeholder block atlas: one stone-grey colour, mipmapped like the real atlas.
        textureManager.m_118495_(InventoryMenu.f_39692_, new AbstractTexture(256, 256, 0xFF7F7A74, true));
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** useShaderTransparency: Fabulous graphics is off. */
    public static boolean m_91085_() {
        return false;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainTarget;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** isPaused */
    public boolean m_91104_() {
        return paused;
    }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }
}
