/*
 * Spawn payload of a shot, sent by the server to the players around it. The components follow the
 * constructor order; power holds the charge fraction and charge the tuning's power, the order the
 * client reads them in (powerScaled(power, charge)).
 */
package cyou.rimuru.tanya.mc1201.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record ShotData(int casterId, double ox, double oy, double oz, double tx, double ty, double tz,
                       int groundY, float blastRadius, float power, float charge, long seed, int flags) {

    /** The caster's entity id, -1 without one. */
    public int entityId() {
        return casterId;
    }

    public Vec3 origin() {
        return new Vec3(ox, oy, oz);
    }

    public Vec3 target() {
        return new Vec3(tx, ty, tz);
    }

    public boolean hasFlag(int bit) {
        return (flags & bit) != 0;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(casterId);
        buf.writeDouble(ox);
        buf.writeDouble(oy);
        buf.writeDouble(oz);
        buf.writeDouble(tx);
        buf.writeDouble(ty);
        buf.writeDouble(tz);
        buf.writeInt(groundY);
        buf.writeFloat(blastRadius);
        buf.writeFloat(power);
        buf.writeFloat(charge);
        buf.writeLong(seed);
        buf.writeInt(flags);
    }

    public static ShotData decode(FriendlyByteBuf buf) {
        return new ShotData(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readLong(), buf.readInt());
    }
}
