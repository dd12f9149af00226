/* Stand-in for Minecraft 1.20.1's Mth (net.minecraft.util.Mth), SRG member names. */
package net.minecraft.util;

public final class Mth {

    private Mth() {
    }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        return f >= 180.0F ? f - 360.0F : f < -180.0F ? f + 360.0F : f;
    }

    /** floor */
    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }
}
