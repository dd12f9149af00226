// Stand-in for Minecraft's Window (class_1041): the hidden GLFW window's framebuffer size.
package net.minecraft;

public class class_1041 {
    public final long handle;
    private final int width;
    private final int height;

    public class_1041(long handle, int width, int height) {
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return width;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return height;
    }
}
