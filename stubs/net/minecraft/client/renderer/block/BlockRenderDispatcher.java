/* Stand-in for Minecraft's block renderer (net.minecraft.client.renderer.block.BlockRenderDispatcher): its model shaper. */
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    /** getBlockModelShaper */
    public BlockModelShaper m_110907_() {
        return blockModelShaper;
    }
}
