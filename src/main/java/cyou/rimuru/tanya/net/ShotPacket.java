/*
 * The S2C payload of one cast: caster entity id (-1 when absent), muzzle origin, target, ground Y,
 * crater radius, charge fraction, tuning power (scale), seed and the flag bits.
 */
package cyou.rimuru.tanya.net;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Serialises one cast as thirteen fixed-width fields. CODEC pairs write with the private buffer
 * constructor, so both must handle the same fields in the same order, and that order is the
 * record's component order. origin() and target() rebuild vectors from the six doubles, hasFlag
 * tests bits of flags, and method_56479 hands back ID so the payload is matched to its codec.
 */
public record ShotPacket(int casterId, double originX, double originY, double originZ,
        double targetX, double targetY, double targetZ, int groundY, float radius, float charge,
        float scale, long seed, int flags) implements class_8710 {

    public static final class_8710.class_9154<ShotPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("tanya_demo", "shot"));
    public static final class_9139<class_2540, ShotPacket> CODEC = class_8710.method_56484(ShotPacket::write, ShotPacket::new);

    private ShotPacket(class_2540 buf) {
        // Java evaluates arguments left to right, so these reads take the buffer's values in
        // exactly the order write emitted them.
        this(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readLong(), buf.readInt());
    }

    private void write(class_2540 buf) {
        buf.writeInt(casterId).writeDouble(originX).writeDouble(originY).writeDouble(originZ)
                .writeDouble(targetX).writeDouble(targetY).writeDouble(targetZ).writeInt(groundY)
                .writeFloat(radius).writeFloat(charge).writeFloat(scale).writeLong(seed).writeInt(flags);
    }

    public class_243 origin() {
        return new class_243(originX, originY, originZ);
    }

    public class_243 target() {
        return new class_243(targetX, targetY, targetZ);
    }

    public boolean hasFlag(int bit) {
        // True when any bit of the mask is set; for example, flags 0b101 with bit 0b100 gives
        // true.
        return (flags & bit) != 0;
    }

    @Override
    public class_8710.class_9154<ShotPacket> method_56479() {
        return ID;
    }
}
