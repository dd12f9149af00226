/*
 * Stand-in for Minecraft's Entity (intermediary class_1297): position, look, box, velocity (addVelocity
 * adds), vehicle, removal and a random seeded 1000 + id. Ids count up per world in creation order.
 */
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected final class_1937 world;
    private final int id;
    private final UUID uuid;
    private final String name;
    private final class_5819 random;
    protected final float width;
    protected final float height;
    protected float eyeHeight;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean removed;
    private class_1297 vehicle;
    public boolean field_6037; // velocityModified

    public class_1297(class_1937 world, String name, float width, float height) {
        this.world = world;
        this.id = world.nextEntityId();
        this.uuid = new UUID(0x7A4EL, id);
        this.name = name;
        this.random = new class_5819(1000L + id);
        this.width = width;
        this.height = height;
        this.eyeHeight = height * 0.85F;
    }

    public class_1937 method_37908() { return world; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_30163(name); }
    public class_5819 method_59922() { return random; }

    public class_243 method_73189() { return pos; }
    public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); }
    public class_243 method_33571() { return pos.method_1031(0.0, eyeHeight, 0.0); }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }

    /** Unit look vector from yaw and pitch (degrees; yaw 0 looks along +Z, pitch > 0 looks down). */
    public class_243 method_5720() {
        double p = Math.toRadians(pitch), y = Math.toRadians(yaw);
        return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public class_238 method_5829() {
        return new class_238(pos.field_1352 - width / 2, pos.field_1351, pos.field_1350 - width / 2,
                pos.field_1352 + width / 2, pos.field_1351 + height, pos.field_1350 + width / 2);
    }

    public float method_5871() { return 0.0F; }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_5762(double dx, double dy, double dz) { velocity = velocity.method_1031(dx, dy, dz); }

    /** isOnGround: entities here stand where they are put. */
    public boolean method_24828() { return true; }

    public boolean method_5805() { return !removed; }
    public boolean method_7325() { return false; }
    public boolean method_5863() { return !removed; }
    public boolean method_5655() { return false; }

    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5668() { return vehicle == null ? this : vehicle.method_5668(); }
    public boolean method_5804(class_1297 vehicle) { this.vehicle = vehicle; return true; }

    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }

    /** One game tick of this entity. */
    public void method_5773() {}

    // ---- client members (Fabric client) ----
    private class_243 lastPos;
    private float lastYaw;
    private float lastPitch;

    /** Keeps the current position and rotation as the last ones, before a tick moves the entity. */
    public void updateLastPosition() {
        lastPos = pos;
        lastYaw = yaw;
        lastPitch = pitch;
    }

    /** getLerpedPos: feet between the last and the current position. */
    public class_243 method_30950(float tickDelta) {
        class_243 from = lastPos == null ? pos : lastPos;
        return from.method_1019(pos.method_1020(from).method_1021(tickDelta));
    }

    /** getCameraPosVec: the lerped eye. */
    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0.0, eyeHeight, 0.0);
    }

    /** getRotationVec: the look vector at the lerped yaw and pitch. */
    public class_243 method_5828(float tickDelta) {
        float y = lastPos == null ? yaw : lastYaw + (yaw - lastYaw) * tickDelta;
        float p = lastPos == null ? pitch : lastPitch + (pitch - lastPitch) * tickDelta;
        double pr = Math.toRadians(p), yr = Math.toRadians(y);
        return new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    /** setVelocity */
    public void method_18800(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }
}
