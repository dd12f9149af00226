/*
 * Stand-in for the maker's library threat warning (cyou.rimuru.rimulib.mc1201.bulwark.Threat): what comes, from where,
 * how big, its colour, in how many ticks it lands and how long it lasts after that (tail).
 */
package cyou.rimuru.rimulib.mc1201.bulwark;

import net.minecraft.world.phys.Vec3;

public record Threat(String source, Kind kind, Vec3 origin, Vec3 direction, double size, int argb, int ticks, int tail) {

    public enum Kind { BOLT, BLAST }

    /** An area threat around {@code center}. */
    public static Threat at(String source, Kind kind, Vec3 center, double radius, int argb, int ticks, int tail) {
        return new Threat(source, kind, center, Vec3.f_82478_, radius, argb, ticks, tail);
    }
}
