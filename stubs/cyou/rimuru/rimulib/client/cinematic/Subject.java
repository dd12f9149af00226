// Stand-in for the maker's library (rimulib, Fabric): what a cutscene is framed on.
package cyou.rimuru.rimulib.client.cinematic;

import net.minecraft.class_243;

public interface Subject {
    class_243 feet(float partialTick);

    class_243 target();

    class_243 forward();
}
