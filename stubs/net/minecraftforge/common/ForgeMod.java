/* Stand-in for Forge's own registrations (net.minecraftforge.common.ForgeMod): the entity gravity attribute. */
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> ENTITY_GRAVITY =
            new RegistryObject<>(new ResourceLocation("forge", "entity_gravity"),
                    new Attribute("forge.entity_gravity", 0.08));
}
