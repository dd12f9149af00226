/* Stand-in for Forge's RegisterEvent (net.minecraftforge.registries.RegisterEvent): posted on the mod bus when registries fill. */
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
