/*
 * Stand-in for the maker's library (rimulib, Forge): one cutscene on a subject. Its weight over
 * time comes from the function it was built with (0 = not filming, 1 = fully filming).
 */
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import java.util.function.DoubleSupplier;

public final class Cutscene {
    final Subject subject;
    final DoubleSupplier weight;

    /** {@code weight} is asked every time the director is; a negative value ends the cutscene. */
    public Cutscene(Subject subject, DoubleSupplier weight) {
        this.subject = subject;
        this.weight = weight;
    }
}
