/*
 * Stand-in for Minecraft's block models by state (net.minecraft.client.renderer.block.BlockModelShaper): each block
 * state's particle sprite is its own 16x16-pixel cell of the 256x256 block atlas, by the state's declaration order
 * (row-major).
 */
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    /** The stand-in's block states in declaration order. */
    private static final List<BlockState> STATES = List.of(Blocks.AIR, Blocks.STONE, Blocks.WATER);

    /** getParticleIcon */
    public TextureAtlasSprite m_110882_(BlockState state) {
        int i = STATES.indexOf(state);
        float u0 = (i % 16) / 16f, v0 = (i / 16) / 16f;
        return new TextureAtlasSprite(u0, v0, u0 + 1 / 16f, v0 + 1 / 16f);
    }
}
