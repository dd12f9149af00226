/* Stand-in for the maker's library rimulib: the tuning of one cast of a skill. */
package cyou.rimuru.rimulib.skill;

public record Tuning(float power, float damage, boolean erases) {}
