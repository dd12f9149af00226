/* Stand-in for Minecraft 1.20.1's Vec3 (net.minecraft.world.phys.Vec3), SRG member names: plain double vector maths. */
package net.minecraft.world.phys;

public class Vec3 {

    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0); // ZERO

    public final double f_82479_; // x
    public final double f_82480_; // y
    public final double f_82481_; // z

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    /** subtract */
    public Vec3 m_82546_(Vec3 o) {
        return m_82492_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    /** subtract(x, y, z) */
    public Vec3 m_82492_(double x, double y, double z) {
        return m_82520_(-x, -y, -z);
    }

    /** add */
    public Vec3 m_82549_(Vec3 o) {
        return m_82520_(o.f_82479_, o.f_82480_, o.f_82481_);
    }

    /** add(x, y, z) */
    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    /** scale */
    public Vec3 m_82490_(double s) {
        return m_82542_(s, s, s);
    }

    /** multiply(x, y, z) */
    public Vec3 m_82542_(double x, double y, double z) {
        return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
    }

    /** dot */
    public double m_82526_(Vec3 o) {
        return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
    }

    /** cross */
    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_,
                f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
                f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
    }

    /** normalize: ZERO below length 1e-4 */
    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_() {
        return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
    }

    /** distanceTo */
    public double m_82554_(Vec3 o) {
        return Math.sqrt(m_82557_(o));
    }

    /** distanceToSqr */
    public double m_82557_(Vec3 o) {
        double dx = o.f_82479_ - f_82479_, dy = o.f_82480_ - f_82480_, dz = o.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    /** directionFromRotation: unit view vector from pitch and yaw in degrees (yaw 0 looks along +Z) */
    public static Vec3 m_82498_(float xRot, float yRot) {
        double p = Math.toRadians(xRot), y = Math.toRadians(yRot);
        // Exact double trigonometry; Minecraft reads a float sine table, so results can differ in
        // the last digits.
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    @Override
    public boolean equals(Object o) {
        // Uses ==, so -0.0 equals 0.0 and NaN never matches; Minecraft compares each part with
        // Double.compare.
        return o instanceof Vec3 v && v.f_82479_ == f_82479_ && v.f_82480_ == f_82480_ && v.f_82481_ == f_82481_;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(f_82479_) * 31 * 31 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
