/*
 * Stand-in for the maker's library (rimulib, Forge): the client's view of the wards (spheres) the
 * server's Bulwark keeps, four floats per ward for shaders, centres relative to the camera.
 */
package cyou.rimuru.rimulib.mc1201.client.bulwark;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class BulwarkView {
    /** Most wards handed to shaders (the debris shader's array size). */
    public static final int MAX = 8;

    private record Ward(Vec3 centre, float radius) {
    }

    private static final List<Ward> wards = new ArrayList<>();

    private BulwarkView() {
    }

    /** A ward as synced from the server. */
    public static void ward(Vec3 centre, float radius) {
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
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        float[] out = new float[wards.size() * 4];
        for (int i = 0; i < wards.size(); i++) {
            Vec3 rel = wards.get(i).centre.m_82546_(camera);
            out[i * 4] = (float) rel.f_82479_;
            out[i * 4 + 1] = (float) rel.f_82480_;
            out[i * 4 + 2] = (float) rel.f_82481_;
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
