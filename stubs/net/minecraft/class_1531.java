/* Stand-in for Minecraft's ArmorStandEntity (intermediary class_1531): 0.5 x 1.975, health 20. */
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531(class_1937 world) {
        super(world, "armor_stand", 0.5F, 1.975F, 20.0F);
    }
}
