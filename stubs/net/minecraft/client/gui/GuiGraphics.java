/* Stand-in for Minecraft's GUI drawing context (net.minecraft.client.gui.GuiGraphics): records the strings drawn. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

public class GuiGraphics {
    /** One drawn string: text, x, y, colour. */
    public record Text(String text, int x, int y, int color) {}

    public final List<Text> strings = new ArrayList<>();
    private final int guiWidth, guiHeight;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** guiWidth */
    public int m_280182_() {
        return guiWidth;
    }

    /** guiHeight */
    public int m_280206_() {
        return guiHeight;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** drawString; returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        strings.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }
}
