/* Stand-in for Minecraft's font (net.minecraft.client.gui.Font): 6 GUI pixels per character, as the Fabric stand-in. */
package net.minecraft.client.gui;

public class Font {
    /** width */
    public int m_92895_(String text) {
        return text.length() * 6;
    }
}
