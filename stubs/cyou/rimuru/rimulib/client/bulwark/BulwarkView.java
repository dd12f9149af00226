// Stand-in for the maker's library (rimulib, Fabric): the client's view of the wards (spheres)
// the server's Bulwark keeps, four floats per ward for shaders, centres relative to the camera.
package cyou.rimuru.rimulib.client.bulwark;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

public final class BulwarkView {
    /** Most wards handed to shaders (the debris shader's array size). */
    public static final int MAX = 8;

    private record Ward(class_243 centre, float radius) {
    }

    private static final List<Ward> wards = new ArrayList<>();

    private BulwarkView() {
    }

    /** A ward as synced from the server. */
    public static void ward(class_243 centre, float radius) {
        if (wards.size() < MAX) {
            wards.add(new Ward(centre, radius));
        }
    }

    public static void clear() {
        wards.clear();
    }

    public static int count() {
        return wards.size();
    }

    /** Camera-relative centre and radius per ward. */
    public static float[] centres() {
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_71156();
        float[] out = new float[wards.size() * 4];
        for (int i = 0; i < wards.size(); i++) {
            class_243 rel = wards.get(i).centre.method_1020(camera);
            out[i * 4] = (float) rel.field_1352;
            out[i * 4 + 1] = (float) rel.field_1351;
            out[i * 4 + 2] = (float) rel.field_1350;
            out[i * 4 + 3] = wards.get(i).radius;
        }
        return out;
    }

    /** Shape per ward: 0 = sphere. */
    public static float[] shapes() {
        return new float[wards.size() * 4];
    }

    /** Extent per ward along x, y, z. */
    public static float[] sizes() {
        float[] out = new float[wards.size() * 4];
        for (int i = 0; i < wards.size(); i++) {
            out[i * 4] = out[i * 4 + 1] = out[i * 4 + 2] = wards.get(i).radius;
        }
        return out;
    }
}
