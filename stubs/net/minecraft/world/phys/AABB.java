/* Stand-in for Minecraft 1.20.1's AABB (net.minecraft.world.phys.AABB), SRG member names: an axis-aligned box. */
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {

    public final double minX, minY, minZ;
    public final double maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    /** ofSize: full widths around a centre */
    public static AABB m_165882_(Vec3 c, double w, double h, double d) {
        return new AABB(c.f_82479_ - w / 2, c.f_82480_ - h / 2, c.f_82481_ - d / 2,
                c.f_82479_ + w / 2, c.f_82480_ + h / 2, c.f_82481_ + d / 2);
    }

    /** expandTowards */
    public AABB m_82369_(Vec3 v) {
        return new AABB(minX + Math.min(0, v.f_82479_), minY + Math.min(0, v.f_82480_), minZ + Math.min(0, v.f_82481_),
                maxX + Math.max(0, v.f_82479_), maxY + Math.max(0, v.f_82480_), maxZ + Math.max(0, v.f_82481_));
    }

    /** inflate */
    public AABB m_82400_(double g) {
        return new AABB(minX - g, minY - g, minZ - g, maxX + g, maxY + g, maxZ + g);
    }

    /** intersects */
    public boolean m_82381_(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY
                && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** contains */
    public boolean m_82390_(Vec3 p) {
        return p.f_82479_ >= minX && p.f_82479_ < maxX && p.f_82480_ >= minY && p.f_82480_ < maxY
                && p.f_82481_ >= minZ && p.f_82481_ < maxZ;
    }

    /** clip: where the segment from a to b first enters the box (slab test), if it does */
    public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
        double t0 = 0.0, t1 = 1.0;
        double[] s = {a.f_82479_, a.f_82480_, a.f_82481_};
        double[] d = {b.f_82479_ - a.f_82479_, b.f_82480_ - a.f_82480_, b.f_82481_ - a.f_82481_};
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0.0) {
                if (s[i] < lo[i] || s[i] > hi[i]) {
                    return Optional.empty();
                }
                continue;
            }
            double ta = (lo[i] - s[i]) / d[i], tb = (hi[i] - s[i]) / d[i];
            t0 = Math.max(t0, Math.min(ta, tb));
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) {
                return Optional.empty();
            }
        }
        // A segment starting inside the box gives its start point, as t0 stays 0; Minecraft's clip
        // counts only face crossings after the start and gives empty then.
        return Optional.of(a.m_82549_(new Vec3(d[0], d[1], d[2]).m_82490_(t0)));
    }
}
