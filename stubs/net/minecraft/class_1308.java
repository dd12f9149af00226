/* Stand-in for Minecraft's MobEntity (intermediary class_1308): a living mob. */
package net.minecraft;

public class class_1308 extends class_1309 {
    public class_1308(class_1937 world, String name, float width, float height, float maxHealth) {
        super(world, name, width, height, maxHealth);
    }
}
