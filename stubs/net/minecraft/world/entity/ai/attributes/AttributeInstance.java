/* Stand-in for Minecraft 1.20.1's AttributeInstance (net.minecraft.world.entity.ai.attributes.AttributeInstance): a base value. */
package net.minecraft.world.entity.ai.attributes;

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
        return base;
    }
}
