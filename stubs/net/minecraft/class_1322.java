// Stand-in for Minecraft's EntityAttributeModifier (class_1322): its id.
package net.minecraft;

public record class_1322(class_2960 comp_2447) {
}
