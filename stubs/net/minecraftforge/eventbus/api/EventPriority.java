/* Stand-in for Forge's EventPriority (net.minecraftforge.eventbus.api.EventPriority): the one listener order used here. */
package net.minecraftforge.eventbus.api;

public enum EventPriority { NORMAL }
