/*
 * Launches a charged shot from a server player and bursts it where a block or living-entity trace
 * along the gaze stops, sizing a crater by how close that point is to the ground. fire builds the
 * shot, registers it with ActiveSpells, posts beam and blast warnings to Bulwark, sends the spawn
 * packet and pushes the shooter back. Each tick onTick follows a fixed SpellMath schedule: a chunk
 * ticket is held and released, detonate hurts everything inside the outer range, then hitRing
 * strikes entities as the wave front passes while three Carving phases trail it. hitIds is shared
 * by detonate and hitRing, so no entity is struck twice.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.rimulib.mc1201.bulwark.Threat;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.rimulib.mc1201.terrain.Carving;
import cyou.rimuru.tanya.mc1201.TanyaDemo;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.rifle.RifleSkills;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Explosion Formula: a charged shot that bursts at the aimed point, hurts and
 * flings entities with an expanding wave and, where the game rule allows it,
 * carves a crater.
 *
 * <p>The spawn packet ({@link ShotData}) goes to the players near the impact
 * and near the muzzle.
 */
public final class ExplosionFormula extends SpellShot {

    /** Wave damage used instead of the tuning's damage when the tuning erases. */
    private static final double MAX_BLAST_DAMAGE = 120.0;
    /** How far the rim carving trails the wave front. */
    private static final double RIM_OFFSET = 23.0;
    /** Entities hit by the wave are launched 25 degrees above horizontal. */
    private static final double SIDE_COS = Math.cos(Math.toRadians(25.0));
    /**
     * Paired with SIDE_COS, so the squares of the two factors sum to 1 and the launch strength is
     * only split between horizontal and vertical, never enlarged.
     */
    private static final double UP_SIN = Math.sin(Math.toRadians(25.0));

    /** Color of the threats posted to Bulwark. */
    private static final int THREAT_COLOR = 0xFFFFD27A;

    /**
     * Fresh per shot; keys this shot's chunk ticket in ChunkTickets for the hold, release and
     * cancel calls.
     */
    public final UUID spellId = UUID.randomUUID();
    public final Vec3 origin;        // muzzle
    public final Vec3 target;        // impact point (sphere center)
    public final int surfaceY;
    public final float charge;       // 0..1 fraction of a full charge
    public final boolean fullyCharged;
    /**
     * Example: a half charge (100 held ticks) with tuning power 1 gives 1 * (0.2 + 0.8 * 0.5) =
     * 0.6, which then scales every radius and the wave speed in SpellMath.
     */
    public final double power;       // power * (0.2 + 0.8 charge)
    /**
     * Zero when the burst was too high above the ground, and zero keeps carvesTerrain false
     * because it needs at least 2.
     */
    public final double blastRadius; // crater depth scale
    public final boolean shortFuse;  // a chunk ticket already existed at launch
    /**
     * Bits: 1 erasing tuning, 2 full charge, 8 shortFuse, 16 direct entity hit, 0x20 burst too
     * high, 64 terrain carved; fire supplies 16 and 0x20, the constructor adds the rest.
     */
    private final int flags;
    /** Carve on this server: read once at launch, baked into flags. */
    private final boolean carvesTerrain;

    /** Entity ids the blast already hit. */
    private final Set<Integer> hitIds = new HashSet<>();
    /** Ids of the root vehicles hitRing has already launched. */
    private final Set<Integer> launchedIds = new HashSet<>();

    /**
     * All three stay null until detonate, and stay null for good when carvesTerrain is false, so
     * onTick and cancel null-check them before every call.
     */
    private Carving shellCarving;
    private Carving coreCarving;
    private Carving rimCarving;

    private ExplosionFormula(ServerPlayer player, Vec3 origin, Vec3 target,
                             int surfaceY, double blastRadius, int heldTicks,
                             Tuning tuning, int flags) {
        super(RifleSkills.EXPLOSION_FORMULA, player, player.m_20182_(), target,
                player.m_217043_().m_188505_(), tuning);
        this.origin = origin;
        this.target = target;
        this.surfaceY = surfaceY;
        // charge, fullyCharged and power are recomputed from heldTicks with the same SpellMath
        // calls fire used, so the packet and the wave agree with the crater size fire measured.
        this.charge = SpellMath.chargeFraction(heldTicks);
        this.fullyCharged = SpellMath.isFullyCharged(heldTicks);
        this.power = SpellMath.powerScaled(this.charge, tuning.power());
        this.blastRadius = (float) blastRadius;
        this.shortFuse = ChunkTickets.hasTicket(level.m_7654_(), spellId);
        // terrain is only carved when the game rule allows it
        this.carvesTerrain = this.blastRadius >= 2.0
                && ShotBroadcast.isRuleEnabled(level);
        // packet flag bits
        this.flags = flags
                | (tuning.erases() ? 1 : 0)
                | (this.fullyCharged ? 2 : 0)
                | (this.shortFuse ? 8 : 0)
                | (carvesTerrain ? 64 : 0);
    }

    /** Launch from the rifle's fire path (server thread). */
    public static void fire(ServerPlayer player, int heldTicks, Tuning tuning,
                            Vec3 gazeTarget, boolean gazeBlockHit) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 toTarget = gazeTarget.m_82546_(eye);
        double dist = toTarget.m_82553_();
        // A gaze target within 1.0E-4 of the eye gives no usable direction, so the player's own
        // look vector stands in instead of dividing by a near-zero length.
        Vec3 look = dist < 1.0E-4
                ? player.m_20154_() : toTarget.m_82490_(1.0 / dist);

        // muzzle just ahead of the eye, low and to the right
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // When the computed side vector is nearly zero in length, a fixed x axis is used so the
        // normalisation never divides by zero.
        right = right.m_82556_() < 1.0E-6
                ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
        // Example: with a level look the muzzle sits 1.2 ahead of the eye, 0.22 to the side and
        // 0.12 lower.
        Vec3 origin = eye.m_82549_(look.m_82490_(1.2))
                .m_82549_(right.m_82490_(0.22))
                .m_82520_(0.0, -0.12, 0.0);

        // trace blocks first, then the first living entity along the ray
        Vec3 end = eye.m_82549_(look.m_82490_(clearDistance(
                level, eye, look, dist + 0.5)));
        // The ray runs 0.5 past the gaze target but is cut short where chunks stop being loaded,
        // so the block clip never reads outside loaded chunks.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, player));
        Vec3 traceEnd = blockHit.m_6662_() == HitResult.Type.MISS ? end
                : blockHit.m_82450_();
        // The entity search is limited to the segment ending at the block hit, so an entity behind
        // a wall is never chosen; the box around the player's bounds is swept along the ray and
        // grown by 1.
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                player, eye, traceEnd,
                player.m_20191_().m_82369_(
                        traceEnd.m_82546_(eye)).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_()
                        && !e.m_5833_() && e.m_6087_(),
                eye.m_82557_(traceEnd));
        Vec3 burst;
        int flags;
        if (entityHit != null) {
            burst = entityHit.m_82450_();
            flags = 16; // direct hit
        } else if (blockHit.m_6662_() != HitResult.Type.MISS) {
            // The burst is pulled 0.3 back along the look so the sphere center lies in front of
            // the struck face rather than inside the block.
            burst = traceEnd.m_82546_(look.m_82490_(0.3)); // burst just before the block
            flags = 0;
        } else {
            burst = end;
            flags = 0;
        }

        // These repeat the constructor's curves before the spell exists, because the crater depth
        // must be known to build it.
        float gunCharge = SpellMath.chargeFraction(heldTicks);
        double gunPower = SpellMath.powerScaled(gunCharge, tuning.power());
        double innerRadius = SpellMath.innerRadius(gunPower);
        // the crater only gets depth when the burst is close to the ground
        int surface = surfaceBelow(level, burst, innerRadius * 1.5);
        // No surface within 1.5 inner radii gives an infinite depth, which forces craterRadius to 0
        // and sets the too-high flag below.
        double gap = surface == Integer.MIN_VALUE
                ? Double.MAX_VALUE : burst.f_82480_ - surface;
        // Example: gunPower 1 gives innerRadius 34 and craterDepth 46; a burst 17 above the
        // surface gives 46 * (1 - 17/34) = 23, while 34 or more above gives 0.
        double craterRadius = gap > innerRadius ? 0.0
                : SpellMath.craterDepth(gunPower)
                * Mth.m_14008_(1.0 - gap / innerRadius, 0.0, 1.0);
        if (gap > innerRadius) {
            flags |= 0x20; // burst too high above the ground
        }
        if (surface == Integer.MIN_VALUE) {
            // The packet still needs a surface Y, so the burst height rounded down is used when
            // none was found.
            surface = Mth.m_14107_(burst.f_82480_); // no surface found
        }
        ExplosionFormula spell = new ExplosionFormula(player, origin, burst, surface,
                craterRadius, heldTicks, tuning, flags);
        // Registered before warnings and the spawn packet so the shot is ticked even if a later
        // step throws; register rather than launch because broadcastSpawn sends to a wider set of
        // players.
        ActiveSpells.register(spell);

        // warn of the beam and of the blast zone
        Bulwark.warn(level, new Threat("tanya_demo", Threat.Kind.BOLT,
                origin, look, spell.fullyCharged ? 2.5 : 1.0, THREAT_COLOR,
                spell.lifetimeTicks(), 6));
        // The blast warning covers the outer range, where detonate hits instantly, and lasts
        // longer than the beam warning by WINDUP_TICKS - 12.
        Bulwark.warn(level, Threat.at("tanya_demo", Threat.Kind.BLAST, burst,
                SpellMath.outerRange(spell.power), THREAT_COLOR,
                spell.lifetimeTicks() + SpellMath.WINDUP_TICKS - 12,
                160));
        spell.broadcastSpawn();
        recoilPlayer(player, look, spell.charge, tuning.power());
        TanyaDemo.LOGGER.info("Explosion Formula fired by {} charge {} power {} damage {} at {} crater {} world time {}",
                player.m_7755_().getString(), spell.charge, tuning.power(),
                tuning.damage(), burst, craterRadius, spell.shortFuse);
    }

    /**
     * Backwards recoil for the shooter, scaled by charge and power, reduced by
     * knockback resistance and weaker while airborne.
     */
    private static void recoilPlayer(ServerPlayer player, Vec3 look,
                                     float charge, float power) {
        if (player.m_5833_() || player.m_20159_()) {
            return;
        }
        // Example: full charge, tuning power 1 and no knockback resistance give 0.7 * 1 * 1 = 0.7;
        // resistance 1 halves it, and the square-root power term stays within 0.75..1.4.
        double strength = (0.35 + 0.35 * charge)
                * Mth.m_14008_(Math.sqrt(Math.max(power, 0.0f)), 0.75, 1.4)
                * (1.0 - 0.5 * Mth.m_14008_(player.m_21133_(
                        Attributes.f_22278_), 0.0, 1.0));
        boolean airborne = !player.m_20096_() || player.m_150110_().f_35935_
                || player.m_21255_();
        if (airborne) {
            strength *= 0.4;
        }
        Vec3 knock = look.m_82490_(-strength);
        // On the ground the shooter always gets an upward hop of at least 0.2 + 0.1 * charge; in
        // the air only half the recoil's own vertical part is applied.
        double hop = airborne ? knock.f_82480_ * 0.5 : (0.2 + 0.1 * charge) + Math.max(0.0, knock.f_82480_) * 0.5;
        player.m_5997_(knock.f_82479_, hop, knock.f_82481_);
        // Flags the changed velocity so it is sent to the client instead of being held on the
        // server.
        player.f_19864_ = true;
    }

    /** Distance along the ray that stays inside loaded chunks, in 8-block steps. */
    private static double clearDistance(ServerLevel level, Vec3 eye,
                                        Vec3 look, double maxDist) {
        // Example: maxDist 30 tests 0, 8, 16, 24 and 30 (the last step of 32 is capped); if the
        // chunk at 16 is missing the result is 8, and a missing chunk at the eye gives 0.
        for (double step = 0.0; step < maxDist + 8.0; step += 8.0) {
            Vec3 testPoint = eye.m_82549_(look.m_82490_(Math.min(step, maxDist)));
            if (level.m_7726_().m_7131_(SectionPos.m_235865_(testPoint.f_82479_),
                    SectionPos.m_235865_(testPoint.f_82481_)) == null) {
                // Backing off one step returns the last distance whose chunk was present.
                return Math.max(0.0, step - 8.0);
            }
        }
        return maxDist;
    }

    /**
     * Y just above the top solid or fluid block in {@code point}'s column,
     * scanning at most {@code maxDepth} blocks below it;
     * {@link Integer#MIN_VALUE} for unloaded columns or when nothing is found.
     */
    private static int surfaceBelow(ServerLevel level, Vec3 point, double maxDepth) {
        int bx = Mth.m_14107_(point.f_82479_);
        int bz = Mth.m_14107_(point.f_82481_);
        if (level.m_7726_().m_7131_(SectionPos.m_123171_(bx),
                SectionPos.m_123171_(bz)) == null) {
            return Integer.MIN_VALUE;
        }
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        int top = Mth.m_14107_(point.f_82480_);
        // The scan never goes below the level's minimum Y, so a deep maxDepth near the world
        // bottom stops at the floor instead of probing below it.
        int floor = Math.max(level.m_141937_(),
                Mth.m_14107_(point.f_82480_ - maxDepth));
        for (int y = top; y >= floor; y--) {
            BlockState state = level.m_8055_(probe.m_122178_(bx, y, bz));
            // fluids count as the surface too
            if (state.m_280555_() || !state.m_60819_().m_76178_()) {
                // Returning the Y above the hit block gives the first free Y on top of it, which
                // fire subtracts from the burst height.
                return y + 1;
            }
        }
        return Integer.MIN_VALUE; // nothing within range
    }

    private void broadcastSpawn() {
        Object packet = createPacket();
        // A set, so a player near both points receives the packet once.
        Set<ServerPlayer> recipients = new HashSet<>();
        // everyone near the impact and everyone near the muzzle
        recipients.addAll(ShotBroadcast.playersNear(level, target, getRange()));
        // The muzzle side uses a fixed 512 radius while the impact side uses getRange, which grows
        // with power.
        recipients.addAll(ShotBroadcast.playersNear(level, origin, ShotBroadcast.BROADCAST_RANGE));
        for (ServerPlayer recipient : recipients) {
            RimuNet.send(recipient, packet);
        }
    }

    @Override
    public Object createPacket() {
        // A shot without a shooter sends -1 as the entity id.
        return new ShotData(shooter == null ? -1 : shooter.m_19879_(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_,
                target.f_82479_, target.f_82480_, target.f_82481_, surfaceY,
                (float) blastRadius, charge, tuning.power(), seed, flags);
    }

    @Override
    public double getRange() {
        // Example: power 1 gives 360 * 1.2 = 432, below the floor, so 512; power 2 gives 864.
        return Math.max(512.0, SpellMath.maxReach(power) * 1.2);
    }

    private int lifetimeTicks() {
        // Example: a short fuse lasts 12 ticks, otherwise 2 + 40 = 42.
        return shortFuse ? SpellMath.MID_CHARGE_END
                : SpellMath.MIN_MID_CHARGE + 40;
    }

    @Override
    protected double tickScale() {
        // Only while the tier value lies in [2, 12) and the fuse is not short does time run at a
        // quarter; otherwise at full rate.
        return !shortFuse && SpellMath.isMidCharge(clock()) ? 0.25 : 1.0;
    }

    @Override
    protected void onTick(int tick) {
        // The ticket is held from tick 2 to tick 12, so the tick comparisons must keep MIN_MID_CHARGE
        // below MID_CHARGE_END.
        if (tick == SpellMath.MIN_MID_CHARGE) {
            ChunkTickets.hold(level.m_7654_(), spellId);
        }
        if (tick == SpellMath.MID_CHARGE_END) {
            ChunkTickets.release(level.m_7654_(), spellId);
        }
        if (tick == SpellMath.WINDUP_TICKS) {
            detonate();
        }
        // The wave runs from tick 19 to DETONATE_TICK, measured in seconds since the detonation at
        // tick 18.
        if (tick > SpellMath.WINDUP_TICKS && tick <= SpellMath.DETONATE_TICK) {
            // Example: power 1 at tick 40 is 22 ticks or 1.1 s in: 360 * (1 - e^-0.5) is about
            // 141.7, so shell and core carve to about 137.7.
            double flightNow = SpellMath.flightDistance(power, (tick - SpellMath.WINDUP_TICKS) / 20.0);
            // hitRing runs only on even ticks after detonation, yet each call reaches the front's
            // next-tick distance, so no band is skipped between calls.
            if ((tick - SpellMath.WINDUP_TICKS) % 2 == 0) {
                // the wave hits ahead to where it will be next tick
                hitRing(SpellMath.flightDistance(power, (tick + 1 - SpellMath.WINDUP_TICKS) / 20.0));
            }
            // carvings trail the wave front
            if (shellCarving != null && !shellCarving.done()) {
                shellCarving.tick(Math.max(0.0, flightNow - 4.0 * power));
            }
            if (coreCarving != null && !coreCarving.done()) {
                coreCarving.tick(Math.max(0.0, flightNow - 4.0 * power));
            }
        } else if (tick > SpellMath.DETONATE_TICK) {
            if (shellCarving != null && !shellCarving.done()) {
                // The argument-less tick is how a carving finishes after the wave has run its
                // course; the shell and core get it every tick until done.
                shellCarving.tick();  // wave passed: carving completes
            }
            if (coreCarving != null && !coreCarving.done()) {
                coreCarving.tick();
            }
        }
        if (tick > SpellMath.WINDUP_TICKS && rimCarving != null && !rimCarving.done()) {
            // The rim follows the settled-ground distance from SpellMath minus RIM_OFFSET; once
            // that reaches the full crater distance it is released with no limit.
            double reached = SpellMath.settledRange(power, (tick - SpellMath.WINDUP_TICKS) / 20.0);
            rimCarving.tick(reached >= SpellMath.maxDistance(power, blastRadius) ? Double.MAX_VALUE
                    : reached - RIM_OFFSET);
        }
    }

    private void detonate() {
        // Everything inside 110 * power is hit at once with the tuning's full damage, and each id
        // recorded here makes hitRing skip that entity.
        double radius = SpellMath.outerRange(power);
        for (LivingEntity victim : SpellDamage.livingWithin(level, target, radius)) {
            hitIds.add(victim.m_19879_());
            SpellDamage.hurt(level, victim, shooter, tuning.damage());
        }
        // items, projectiles, falling blocks and orbs inside the radius vanish
        AABB arena = AABB.m_165882_(target, radius * 2.0, radius * 2.0, radius * 2.0);
        // The query box is a cube of side 2 * radius; the squared-distance check below cuts it to
        // the sphere.
        for (Entity prop : level.m_6443_(Entity.class, arena, e ->
                e instanceof ItemEntity || e instanceof Projectile
                        || e instanceof FallingBlockEntity || e instanceof ExperienceOrb)) {
            if (prop.m_20182_().m_82557_(target) <= radius * radius) {
                prop.m_146870_();
            }
        }
        if (carvesTerrain) {
            // Phases come back in shell, core, rim order; only the shell is started here, the
            // other two first move in onTick.
            Carving[] phases = CraterFactory.create(level, target, surfaceY, blastRadius, SpellMath.maxDistance(power, blastRadius), seed);
            shellCarving = phases[0]; coreCarving = phases[1]; rimCarving = phases[2];
            shellCarving.tick(4.0 * power); // the initial cut lands instantly
        }
    }

    /** Launch strength by distance: strong near the center, weak at the reach. */
    public static double blastForce(double power, double distance) {
        // Example: power 1 at the center gives 1 * (0.45 + 2.5) = 2.95, falling to 0.45 at the
        // reach of 360; the power term stays within 0.6..1.8.
        double t = Mth.m_14008_(1.0 - distance / SpellMath.maxReach(power), 0.0, 1.0);
        return Mth.m_14008_(Math.sqrt(power), 0.6, 1.8) * (0.45 + 2.5 * t);
    }

    /**
     * Wave front crossing entities between the outer range and
     * {@code farEdge}: each entity is hit once, launched away from the
     * center and damaged with distance falloff.
     */
    private void hitRing(double farEdge) {
        // The near edge is detonate's radius, so the wave never re-hits what the instant blast
        // covered.
        double nearEdge = SpellMath.outerRange(power);
        double reach = SpellMath.maxReach(power);
        // Returns early while the front is still inside the detonation radius.
        if (farEdge <= nearEdge) {
            return;
        }
        // The vertical half-height is capped at 256 while the horizontal extent grows with the
        // front.
        AABB box = AABB.m_165882_(target, farEdge * 2.0,
                Math.min(farEdge, 256.0) * 2.0, farEdge * 2.0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                ExplosionFormula::isTargetable)) {
            double dist = victim.m_20182_().m_82554_(target);
            // hitIds.add returns false for an id already present, so each entity passes this point
            // once per shot.
            if (dist > farEdge || dist <= nearEdge || !hitIds.add(victim.m_19879_())) {
                continue;
            }
            // A sheltered entity is skipped after its id was recorded, so it is not struck later
            // either.
            if (Bulwark.shelters(level, victim.m_20182_())) {
                continue;
            }
            // the wave moves the root vehicle the victim rides, once
            Entity root = victim.m_20201_();
            // A rider launches its root vehicle once; later riders of the same root find its id
            // already recorded and move nothing, and a vehicle the blast already struck stays put.
            if (launchedIds.add(root.m_19879_()) && (root == victim || !hitIds.contains(root.m_19879_()))) {
                double resistance = root instanceof LivingEntity living
                        ? living.m_21133_(Attributes.f_22278_) : 0.0;
                double launch = blastForce(power, dist)
                        * (1.0 - 0.5 * Mth.m_14008_(resistance, 0.0, 1.0));
                // Only the horizontal direction away from the center is kept; an entity right
                // above the center gets a fixed x direction so normalising never divides by zero.
                Vec3 away = root.m_20182_().m_82546_(this.target)
                        .m_82542_(1.0, 0.0, 1.0);
                Vec3 direction = away.m_82556_() < 1.0E-4
                        ? new Vec3(1.0, 0.0, 0.0)
                        : away.m_82541_();
                root.m_5997_(direction.f_82479_ * launch * SIDE_COS,
                        launch * UP_SIN,
                        direction.f_82481_ * launch * SIDE_COS);
                root.f_19864_ = true;
            }
            if (!SpellDamage.canBeHurt(victim)) {
                continue;
            }
            // Example: power 1 spans 110 to 360; at 235 the factor is 1 - 125/250 = 0.5 and the
            // damage scale is 0.5 * sqrt(0.5), about 0.354, so a tuning damage of 20 deals about
            // 7.07.
            double factor = Mth.m_14008_(1.0 - (dist - nearEdge)
                    / Math.max(1.0, reach - nearEdge), 0.0, 1.0);
            float amount = (float) ((tuning.erases()
                    ? MAX_BLAST_DAMAGE : tuning.damage()) * factor * Math.sqrt(factor));
            // Hits below half a point are dropped.
            if (amount >= 0.5f) {
                SpellDamage.hurt(level, victim, shooter, amount);
            }
        }
    }

    private static boolean isTargetable(LivingEntity entity) {
        return entity.m_6084_() && !entity.m_5833_()
                && !(entity instanceof ArmorStand);
    }

    @Override
    protected void cancel() {
        // a running server lets the shell carving linger; at shutdown it stops
        ChunkTickets.release(level.m_7654_(), spellId);
        if (shellCarving != null && !shellCarving.done()) {
            // The chunk ticket is released first whatever the carvings do; the core and rim are
            // always abandoned, whichever branch the shell takes.
            if (level.m_7654_().m_130010_()) {
                Carving.linger(shellCarving);
            } else {
                shellCarving.stop();
            }
        }
        if (coreCarving != null && !coreCarving.done()) {
            coreCarving.abandon();
        }
        if (rimCarving != null && !rimCarving.done()) {
            rimCarving.abandon();
        }
    }

    /** The shell carving, or null before detonation or when no terrain is carved. */
    public Carving getShell() {
        return shellCarving;
    }
}
