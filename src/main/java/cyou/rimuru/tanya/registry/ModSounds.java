/*
 * The mod's sound events, one per id in assets/tanya_demo/sounds.json, registered in the sound
 * event registry by register().
 */
package cyou.rimuru.tanya.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/** Sound events of the cast. */
public final class ModSounds {
    public static final class_3414 CAST = of("cast");
    public static final class_3414 CAST_LOCAL = of("cast_local");
    public static final class_3414 BOLT_PASS = of("bolt_pass");
    public static final class_3414 BOLT_HIT = of("bolt_hit");
    public static final class_3414 DETONATION = of("detonation");
    public static final class_3414 SHOCKWAVE = of("shockwave");
    public static final class_3414 AFTERMATH = of("aftermath");
    public static final class_3414 CAST_TAIL = of("cast_tail");
    public static final class_3414 GROUND_IMPACT = of("ground_impact");
    public static final class_3414 RUBBLE_HIT = of("rubble_hit");

    private ModSounds() {
    }

    /**
     * Every event gets a tanya_demo id, so the string passed in becomes the path under which
     * register() files it.
     */
    private static class_3414 of(String name) {
        return class_3414.method_47908(class_2960.method_60655("tanya_demo", name));
    }

    /**
     * The array lists all ten fields by hand, so a new sound field stays unregistered unless it is
     * added here too.
     */
    public static void register() {
        for (class_3414 sound : new class_3414[]{CAST, CAST_LOCAL, BOLT_PASS, BOLT_HIT, DETONATION, SHOCKWAVE,
            AFTERMATH, CAST_TAIL, GROUND_IMPACT, RUBBLE_HIT}) {
            // comp_3319() returns the id that of() built, so each event is registered under its
            // own id.
            class_2378.method_10230(class_7923.field_41172, sound.comp_3319(), sound);
        }
    }
}
