// Stand-in for the maker's library (rimulib, Fabric): a cutscene the director plays, with its
// blend weight over time.
package cyou.rimuru.rimulib.client.cinematic;

public interface Cutscene {
    Subject subject();

    /** Blend weight 0..1 at the current time. */
    float weight();

    boolean finished();
}
