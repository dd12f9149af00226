/*
 * Stand-in for the maker's library (rimulib, Forge): the client's view of the wards (shelters) in
 * the level, one vec4 each for centre, shape and size, as the debris shader clips against them.
 */
package cyou.rimuru.rimulib.mc1201.client.bulwark;

import java.util.ArrayList;
import java.util.List;

public final class BulwarkView {
    private static final List<float[]> wards = new ArrayList<>();

    private BulwarkView() {
    }

    /** A ward the server announced: three vec4s (centre, shape, size). */
    public static void add(float[] centre, float[] shape, float[] size) {
        wards.add(new float[]{centre[0], centre[1], centre[2], centre[3], shape[0], shape[1], shape[2], shape[3],
                size[0], size[1], size[2], size[3]});
    }

    public static void clear() {
        wards.clear();
    }

    public static int count() {
        return wards.size();
    }

    public static float[] centres() {
        return column(0);
    }

    public static float[] shapes() {
        return column(4);
    }

    public static float[] sizes() {
        return column(8);
    }

    private static float[] column(int offset) {
        float[] out = new float[wards.size() * 4];
        for (int i = 0; i < wards.size(); i++) {
            System.arraycopy(wards.get(i), offset, out, i * 4, 4);
        }
        return out;
    }
}
