/*
 * Stand-in for the maker's library rimulib: an incoming threat posted to the bulwark: its kind, where
 * it comes from and in which direction (or where it lands, with a radius), in how many ticks it
 * lands and how long it lasts after that.
 */
package cyou.rimuru.rimulib.bulwark;

import net.minecraft.class_243;

public record Threat(String source, Kind kind, class_243 origin, class_243 direction, double size,
        int argb, int ticks, int tail) {

    public static Threat at(String source, Kind kind, class_243 center, double radius, int argb, int ticks, int tail) {
        return new Threat(source, kind, center, class_243.field_1353, radius, argb, ticks, tail);
    }

    public enum Kind { BOLT, BLAST }
}
