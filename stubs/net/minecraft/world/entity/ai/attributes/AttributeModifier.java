/* Stand-in for Minecraft's attribute modifier (net.minecraft.world.entity.ai.attributes.AttributeModifier): its id. */
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;

    public AttributeModifier(UUID id) {
        this.id = id;
    }

    /** getId */
    public UUID m_22209_() {
        return id;
    }
}
