/* Stand-in for Minecraft's dimension type (net.minecraft.world.level.dimension.DimensionType): only hasSkyLight. */
package net.minecraft.world.level.dimension;

/** @param f_223549_ hasSkyLight */
public record DimensionType(boolean f_223549_) {
}
