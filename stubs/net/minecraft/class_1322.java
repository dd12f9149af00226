// Stand-in for Minecraft's EntityAttributeModifier (class_1322): an id and an added amount.
package net.minecraft;

public record class_1322(class_2960 comp_2447, double comp_2449) {
}
