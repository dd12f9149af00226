/* Stand-in for Fabric API's PlayerLookup. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** The players in that world within {@code radius} of {@code pos}. */
    public static Collection<class_3222> around(class_3218 world, class_243 pos, double radius) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : world.method_18456()) {
            if (p.method_73189().method_1025(pos) <= radius * radius) out.add(p);
        }
        return out;
    }
}
