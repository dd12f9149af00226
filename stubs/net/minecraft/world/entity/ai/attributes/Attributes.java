/* Stand-in for Minecraft 1.20.1's Attributes (net.minecraft.world.entity.ai.attributes.Attributes): the attributes the mod reads. */
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {

    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0); // MAX_HEALTH
    public static final Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0.0); // KNOCKBACK_RESISTANCE

    private Attributes() {
    }
}
