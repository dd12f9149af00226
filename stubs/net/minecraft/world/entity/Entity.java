/*
 * Stand-in for Minecraft 1.20.1's Entity (net.minecraft.world.entity.Entity), SRG member names: id, position and
 * previous position, rotation, velocity (push adds to it), box, vehicle, removal, its own random. No physics runs.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {

    private int id;
    protected UUID uuid;
    private Level level;
    private final String name;
    protected float width, height, eyeHeight;
    private Vec3 position = Vec3.f_82478_;
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo: position of the previous tick
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean removed;
    public boolean f_19812_; // hasImpulse
    public boolean f_19864_; // hurtMarked: velocity must be sent to clients
    private Entity vehicle;
    private RandomSource random;

    protected Entity(Level level, String name, float width, float height) {
        this.level = level;
        this.name = name;
        this.width = width;
        this.height = height;
        this.eyeHeight = height * 0.85F;
        m_20234_(level.nextEntityId());
        this.uuid = new UUID(0L, id);
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** setId; the entity's random follows its id */
    public void m_20234_(int id) {
        this.id = id;
        this.random = new RandomSource(1000L + id);
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    /** setPos; also the previous position when {@code reset} */
    public void setPos(double x, double y, double z, boolean reset) {
        position = new Vec3(x, y, z);
        if (reset) {
            f_19854_ = x;
            f_19855_ = y;
            f_19856_ = z;
        }
    }

    /** position */
    public Vec3 m_20182_() {
        return position;
    }

    /** getPosition(partialTick) */
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (position.f_82479_ - f_19854_) * partial,
                f_19855_ + (position.f_82480_ - f_19855_) * partial,
                f_19856_ + (position.f_82481_ - f_19856_) * partial);
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return position.m_82520_(0.0, eyeHeight, 0.0);
    }

    /** getEyePosition(partialTick) */
    public Vec3 m_20299_(float partial) {
        return m_20318_(partial).m_82520_(0.0, eyeHeight, 0.0);
    }

    /** getEyeHeight */
    public float m_20192_() {
        return eyeHeight;
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** getLookAngle */
    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    /** getViewVector(partialTick) */
    public Vec3 m_20252_(float partial) {
        return m_20154_();
    }

    /** getBbWidth */
    public float m_20205_() {
        return width;
    }

    /** getBbHeight */
    public float m_20206_() {
        return height;
    }

    /** getBoundingBox: feet-centred box */
    public AABB m_20191_() {
        double w = width / 2.0;
        return new AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w,
                position.f_82479_ + w, position.f_82480_ + height, position.f_82481_ + w);
    }

    /** chunkPosition */
    public ChunkPos m_146902_() {
        return new ChunkPos(Math.floorDiv((int) Math.floor(position.f_82479_), 16),
                Math.floorDiv((int) Math.floor(position.f_82481_), 16));
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(Vec3) */
    public void m_20256_(Vec3 v) {
        deltaMovement = v;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    /** push: adds to the velocity */
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        removed = true;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isInvulnerable */
    public boolean m_20147_() {
        return false;
    }

    /** hurt: plain entities take no damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** startRiding */
    public boolean m_20329_(Entity vehicle) {
        this.vehicle = vehicle;
        return true;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** getRootVehicle */
    public Entity m_20201_() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    /** tick: keeps the previous position; no physics */
    public void m_8119_() {
        f_19854_ = position.f_82479_;
        f_19855_ = position.f_82480_;
        f_19856_ = position.f_82481_;
    }
}
