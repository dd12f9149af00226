/* Stand-in for Minecraft's attribute modifier (net.minecraft.world.entity.ai.attributes.AttributeModifier): id, name, amount. */
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;

    public AttributeModifier(UUID id, String name, double amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    /** getId */
    public UUID m_22209_() {
        return id;
    }
}
