// Stand-in for Mojang's blaze3d GpuTexture: a texture on the GPU.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture {
}
