/* Stand-in for Minecraft's font (net.minecraft.client.gui.Font): the default font's advance widths. */
package net.minecraft.client.gui;

public class Font {
    /** width: 6 px per glyph (5 + 1 spacing), 4 for a space, 2 for '.', ',', '!', ':' and 'i'. */
    public int m_92895_(String text) {
        int w = 0;
        for (char c : text.toCharArray()) {
            w += c == ' ' ? 4 : ".,!:i".indexOf(c) >= 0 ? 2 : 6;
        }
        return w;
    }
}
