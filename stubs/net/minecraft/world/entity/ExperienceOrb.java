/* Stand-in for Minecraft 1.20.1's ExperienceOrb (net.minecraft.world.entity.ExperienceOrb). */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {

    public ExperienceOrb(Level level) {
        super(level, "experience_orb", 0.5F, 0.5F);
    }
}
