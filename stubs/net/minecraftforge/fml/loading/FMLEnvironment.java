/* Stand-in for Forge's loading environment (net.minecraftforge.fml.loading.FMLEnvironment): the physical side. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host before it constructs the mods, as the loader would. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
