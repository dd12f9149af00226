/* Stand-in for Minecraft's EntityAttribute (intermediary class_1320): a name and a default value. */
package net.minecraft;

public record class_1320(String name, double defaultValue) {}
