/* Stand-in for Minecraft's WorldChunk (intermediary class_2818): a loaded chunk. */
package net.minecraft;

public class class_2818 extends class_2791 {
    public class_2818(class_1937 world, int chunkX, int chunkZ) {
        super(world, chunkX, chunkZ);
    }
}
