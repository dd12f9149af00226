/* Stand-in for Minecraft 1.20.1's ArmorStand (net.minecraft.world.entity.decoration.ArmorStand). */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {

    /**
     * Loses health like any living entity; Minecraft's armour stands break instead.
     */
    public ArmorStand(Level level) {
        super(level, "armor_stand", 0.5F, 1.975F, 20.0);
    }
}
