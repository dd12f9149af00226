/* Stand-in for the maker's library skill tuning (cyou.rimuru.rimulib.mc1201.skill.Tuning): power, base damage, erasing. */
package cyou.rimuru.rimulib.mc1201.skill;

public record Tuning(float power, float damage, boolean erases) {
}
