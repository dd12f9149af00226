/* Stand-in for Forge's Event (net.minecraftforge.eventbus.api.Event): base of every event. */
package net.minecraftforge.eventbus.api;

public class Event {
}
