/* Part of the Forge GUI stand-in: lets the overlay registration event add to ForgeGui's list. */
package net.minecraftforge.client.gui.overlay;

public final class GuiAccess {
    private GuiAccess() {
    }

    public static void add(ForgeGui gui, IGuiOverlay overlay) {
        gui.overlays.add(overlay);
    }
}
