// Stand-in for Fabric API's HudElementRegistry: elements drawn in order by the stand-in renderer.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> elements = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(class_2960 id, HudElement element) {
        elements.put(id, element);
    }

    /** Stand-in: draws every element, as the in-game HUD does. */
    public static void render(class_332 context, class_9779 tickCounter) {
        for (HudElement element : elements.values()) {
            element.render(context, tickCounter);
        }
    }
}
