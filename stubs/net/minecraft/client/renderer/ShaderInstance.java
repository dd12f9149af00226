/* Stand-in for Minecraft's core shader (net.minecraft.client.renderer.ShaderInstance): a named program. */
package net.minecraft.client.renderer;

public class ShaderInstance {
    public final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
