/* Stand-in for Minecraft's ExperienceOrbEntity (intermediary class_1303). */
package net.minecraft;

public class class_1303 extends class_1297 {
    public class_1303(class_1937 world, String name, float width, float height) {
        super(world, name, width, height);
    }
}
