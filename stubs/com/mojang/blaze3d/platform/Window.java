/* Stand-in for Mojang's window (com.mojang.blaze3d.platform.Window): framebuffer size and GUI scale. */
package com.mojang.blaze3d.platform;

public class Window {
    private final int width, height;
    private final int guiScale;

    /**
     * Unlike Mojang's Window, which opens a GLFW window, this only stores sizes.
     */
    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getWidth */
    public int m_85441_() {
        return width;
    }

    /** getHeight */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (int) Math.ceil(height / (double) guiScale);
    }
}
