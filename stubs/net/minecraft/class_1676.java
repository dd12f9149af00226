/* Stand-in for Minecraft's ProjectileEntity (intermediary class_1676). */
package net.minecraft;

public class class_1676 extends class_1297 {
    public class_1676(class_1937 world, String name, float width, float height) {
        super(world, name, width, height);
    }
}
