/* Stand-in for Minecraft 1.20.1's AttributeInstance (net.minecraft.world.entity.ai.attributes.AttributeInstance): a base value and modifiers by id. */
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {

    private final Attribute attribute;
    private double base;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.m_22082_();
    }

    /** getAttribute */
    public Attribute m_22099_() {
        return attribute;
    }

    /** setBaseValue */
    public void m_22100_(double value) {
        base = value;
    }

    /** getValue */
    public double m_22135_() {
        // Returns only the base; Minecraft also applies the modifiers.
        return base;
    }

    private final Map<UUID, AttributeModifier> modifiers = new HashMap<>();

    /** getModifier (null when absent) */
    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    /** addTransientModifier */
    public void m_22118_(AttributeModifier modifier) {
        // A repeated id replaces the old modifier; Minecraft throws instead.
        modifiers.put(modifier.m_22209_(), modifier);
    }

    /** removeModifier */
    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** getModifiers */
    public Set<AttributeModifier> m_22122_() {
        return Set.copyOf(modifiers.values());
    }

    /** removeModifiers */
    public void m_22132_() {
        modifiers.clear();
    }
}
