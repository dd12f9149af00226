/* Stand-in for Minecraft's light layers (net.minecraft.world.level.LightLayer). */
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
