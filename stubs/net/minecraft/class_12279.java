/* Stand-in for Minecraft 1.21.11's GameRule (intermediary class_12279): a name and a default value. */
package net.minecraft;

public record class_12279<T>(String name, T defaultValue) {}
