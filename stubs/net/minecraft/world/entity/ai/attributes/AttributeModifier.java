/* Stand-in for Minecraft's attribute modifier (net.minecraft.world.entity.ai.attributes.AttributeModifier): id, name, amount, operation. */
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }

    /** getId */
    public UUID m_22209_() {
        return id;
    }
}
