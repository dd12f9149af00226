/* Stand-in for the maker's library (rimulib, Forge): what a cutscene frames. */
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.world.phys.Vec3;

public interface Subject {
    Vec3 feet(float partialTick);

    Vec3 target();

    Vec3 forward();
}
