/* Stand-in for Forge's overlay registration (net.minecraftforge.client.event.RegisterGuiOverlaysEvent), on the mod bus. */
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiAccess;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final ForgeGui gui;

    public RegisterGuiOverlaysEvent(ForgeGui gui) {
        this.gui = gui;
    }

    /**
     * The id is ignored; Forge names the overlay by it.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        GuiAccess.add(gui, overlay);
    }
}
