// Stand-in for Minecraft's EntityAttributeInstance (class_1324): the modifiers on one attribute.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    /** hasModifier */
    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    /** addTemporaryModifier */
    public void method_26837(class_1322 modifier) {
        modifiers.put(modifier.comp_2447(), modifier);
    }

    /** Client copy: the modifiers of the server's instance. */
    void mirror(class_1324 from) {
        modifiers.putAll(from.modifiers);
    }

    /** removeModifier */
    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }
}
