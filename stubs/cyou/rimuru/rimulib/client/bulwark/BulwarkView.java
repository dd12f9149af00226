// Stand-in for the maker's library (rimulib, Fabric): the client's view of the wards in play,
// four floats per ward, centres relative to the camera.
package cyou.rimuru.rimulib.client.bulwark;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

public final class BulwarkView {
    /** Maximum wards sent to shaders (the debris shader's array size). */
    public static final int MAX = 8;

    private record Ward(class_243 centre, float radius, float[] shape, float[] size) {
    }

    private static final List<Ward> wards = new ArrayList<>();

    private BulwarkView() {
    }

    /** A ward synced from the server: world centre, radius, shape and size parameters. */
    public static void put(class_243 centre, float radius, float[] shape, float[] size) {
        if (wards.size() < MAX) {
            wards.add(new Ward(centre, radius, shape, size));
        }
    }

    public static void clear() {
        wards.clear();
    }

    public static int count() {
        return wards.size();
    }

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

    public static float[] shapes() {
        return pack(true);
    }

    public static float[] sizes() {
        return pack(false);
    }

    private static float[] pack(boolean shape) {
        float[] out = new float[wards.size() * 4];
        for (int i = 0; i < wards.size(); i++) {
            System.arraycopy(shape ? wards.get(i).shape : wards.get(i).size, 0, out, i * 4, 4);
        }
        return out;
    }
}
