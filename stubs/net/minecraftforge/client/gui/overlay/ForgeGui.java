/* Stand-in for Forge's in-game GUI (net.minecraftforge.client.gui.overlay.ForgeGui): draws the registered overlays in order. */
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public class ForgeGui {
    final List<IGuiOverlay> overlays = new ArrayList<>();

    /** render */
    public void m_280421_(GuiGraphics graphics, float partialTick) {
        for (IGuiOverlay overlay : overlays) {
            overlay.render(this, graphics, partialTick, graphics.m_280182_(), graphics.m_280206_());
        }
    }
}
