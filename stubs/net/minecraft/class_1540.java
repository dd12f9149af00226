/* Stand-in for Minecraft's FallingBlockEntity (intermediary class_1540). */
package net.minecraft;

public class class_1540 extends class_1297 {
    public class_1540(class_1937 world, String name, float width, float height) {
        super(world, name, width, height);
    }
}
