/* Stand-in for Minecraft's heightmaps (net.minecraft.world.level.levelgen.Heightmap): only the type names. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING
    }
}
