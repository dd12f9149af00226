/*
 * Runs the explosion spell from cast to crater. fire traces the aim through loaded chunks to a
 * target, derives the crater radius from the target's height above the ground, then registers the
 * spell, warns the bulwark, broadcasts the packet and recoils the caster. Driven by the tick count
 * passed to onTick, the spell holds a ChargeLock under its own random id from tick 2 to 12,
 * detonates at ShotMath.WIND_UP_TICKS, then until ShotMath.BLAST_TICK widens a wave that drives
 * pushOutward and the carvings. detonate and pushOutward share hitIds so each entity is struck
 * once, and onCancel releases the lock and ends unfinished carvings.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.bulwark.Threat;
import cyou.rimuru.rimulib.net.RimuNet;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.rimulib.terrain.Carving;
import cyou.rimuru.tanya.TanyaDemo;
import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.rifle.SpellKind;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4076;
import net.minecraft.class_5134;
import net.minecraft.class_8710;

/**
 * The "Explosion Formula" spell. A bolt flies toward the aimed point; at the
 * detonation tick a blast damages the entities around the target and removes
 * loose entities there, then a widening push knocks back and damages everything
 * further out. Where the world allows it, carvings dig a crater.
 */
public final class ExplosionFormula extends Spell {

    /** Wave damage used instead of the tuning's damage when the tuning erases. */
    private static final double MAX_BLAST_DAMAGE = 120.0;
    /**
     * Subtracted from the third carving's reach on every tick after detonation until that reach
     * covers the clamped crater range.
     */
    private static final double RIM_OFFSET = 23.0;
    /** Launch angle of the blast's knock-up. */
    private static final double KNOCK_COS = Math.cos(Math.toRadians(25.0));
    private static final double KNOCK_SIN = Math.sin(Math.toRadians(25.0));

    /**
     * Colour passed with both bulwark warnings raised in fire.
     */
    private static final int BLAST_COLOR = 0xFFFFD27A;

    /**
     * Random per spell, not the player's id, so each cast holds and releases its own ChargeLock
     * entry; the constructor also asks whether that entry is already held.
     */
    public final UUID spellId = UUID.randomUUID();
    public final class_243 origin;
    public final class_243 target;
    public final int centerY;
    public final float charge;
    public final boolean overcharged;
    /**
     * The scaled power of the charge and the tuning power; with tuning power 1 a 100-tick charge
     * gives 1 * (0.2 + 0.8 * 0.5) = 0.6, and every range used here scales linearly with it.
     */
    public final double power;
    /**
     * Narrowed to float precision in the constructor, matching the float written into the packet.
     */
    public final double craterRadius;
    public final boolean worldTimeSet;
    private final int flags;
    private final boolean carvesTerrain;
    /**
     * Network ids of entities already damaged or pushed; detonate fills it and pushOutward
     * consults it so no entity is struck twice.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    /** Ids of the root vehicles pushOutward has already pushed. */
    private final Set<Integer> pushedIds = new HashSet<>();

    /**
     * Created together in detonate only when carvesTerrain holds; otherwise they stay null and
     * every tick and cancel path skips them.
     */
    private Carving firstCarving;
    private Carving secondCarving;
    private Carving thirdCarving;

    private ExplosionFormula(class_3222 player, class_243 origin, class_243 target, int centerY,
            double craterRadius, int chargeTicks, Tuning tuning, int flags) {
        super(SpellKind.EXPLOSION_FORMULA, player, player.method_73189(), target,
                player.method_59922().method_43055(), tuning);
        this.origin = origin;
        this.target = target;
        this.centerY = centerY;
        this.charge = ShotMath.chargeFraction(chargeTicks);
        this.overcharged = ShotMath.isFullyCharged(chargeTicks);
        this.power = ShotMath.scaledPower(charge, tuning.power());
        this.craterRadius = (float) craterRadius;
        this.worldTimeSet = ChargeLock.isHeld(world.method_8503(), spellId);
        // A crater under two blocks, or a world whose game rule forbids terrain changes, leaves
        // the carvings unset.
        this.carvesTerrain = this.craterRadius >= 2.0 && ShotBroadcast.canAffectWorld(world);
        // Packet flags: 1 erase, 2 overcharged, 8 world time held, 64 carves terrain.
        this.flags = flags
                | (tuning.erases() ? 1 : 0)
                | (overcharged ? 2 : 0)
                | (worldTimeSet ? 8 : 0)
                | (carvesTerrain ? 64 : 0);
    }

    /** Aims, traces the landing point, sets up the crater and fires the bolt. */
    public static void fire(class_3222 player, int chargeTicks, Tuning tuning,
            class_243 aim, boolean aimHitBlock) {
        class_3218 world = player.method_51469();
        class_243 eye = player.method_33571();

        // ---- Aim --------------------------------------------------------
        class_243 toTarget = aim.method_1020(eye);
        double aimDistance = toTarget.method_1033();
        // When the aim point is within 1e-4 of the eye, normalising would divide by nearly zero,
        // so the player's look vector is used instead.
        class_243 dir = aimDistance < 1.0e-4 ? player.method_5720() : toTarget.method_1021(1.0 / aimDistance);
        class_243 side = dir.method_1036(new class_243(0.0, 1.0, 0.0));
        // Aiming straight up or down makes the cross product with the vertical vanish; the +X axis
        // then serves as the sideways direction.
        side = side.method_1027() < 1.0e-6 ? new class_243(1.0, 0.0, 0.0) : side.method_1029();
        // The bolt's visual origin: 1.2 blocks ahead of the eye, 0.22 to the side and 0.12 lower;
        // the traces below still start at the eye.
        class_243 originVec = eye.method_1019(dir.method_1021(1.2)).method_1019(side.method_1021(0.22))
                .method_1031(0.0, -0.12, 0.0);

        // The trace runs only through loaded chunks, and half a block past the aim point so a
        // surface right at the aim point is still hit.
        double reach = findClearDistance(world, eye, dir, aimDistance + 0.5);
        class_243 reachPoint = eye.method_1019(dir.method_1021(reach));
        class_3965 blockHit = world.method_17742(new class_3959(eye, reachPoint,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1347, player));
        class_243 hitPoint = blockHit.method_17783() == class_239.class_240.field_1333
                ? reachPoint : blockHit.method_17784();
        // The caster's box swept along the ray and grown by one block bounds the search, the
        // filter keeps living, alive, non-spectator entities that pass method_5863, and the
        // squared eye-to-hit distance caps how far a hit may lie.
        class_3966 entityHit = class_1675.method_18075(player, eye, hitPoint,
                player.method_5829().method_18804(hitPoint.method_1020(eye)).method_1014(1.0),
                e -> e instanceof class_1309 && e.method_5805() && !e.method_7325() && e.method_5863(),
                eye.method_1025(hitPoint));

        int flags;
        class_243 target;
        // Flag 16 marks a direct entity hit; the constructor merges it into the packet flags.
        if (entityHit != null) {
            // Direct hit on an entity.
            flags = 16;
            target = entityHit.method_17784();
        } else if (blockHit.method_17783() != class_239.class_240.field_1333) {
            flags = 0;
            // Back off along the aim so the blast sits outside the wall.
            target = hitPoint.method_1020(dir.method_1021(0.3));
        } else {
            flags = 0;
            target = reachPoint;
        }

        double power = ShotMath.scaledPower(ShotMath.chargeFraction(chargeTicks), tuning.power());
        double shortR = ShotMath.shortRange(power);
        // Ground is searched down to one and a half short ranges below the target; at power 1 that
        // is 51 blocks.
        int groundY = findGroundY(world, target, shortR * 1.5);
        double gap = groundY == Integer.MIN_VALUE ? Double.MAX_VALUE : target.field_1351 - groundY;
        // The crater shrinks linearly with height above ground: at power 1 (short range 34, depth
        // 46) a target 17 blocks up gives 46 * 0.5 = 23, one 34 or more blocks up gives none, and
        // no ground found counts as an infinite gap.
        double craterRadius = gap > shortR ? 0.0
                : ShotMath.craterDepthOf(power) * class_3532.method_15350(1.0 - gap / shortR, 0.0, 1.0);
        // Too high above the ground for a crater.
        if (gap > shortR) flags |= 0x20;
        // With no ground found, the floor of the target height becomes the packet's centerY.
        if (groundY == Integer.MIN_VALUE) groundY = class_3532.method_15357(target.field_1351);

        ExplosionFormula spell = new ExplosionFormula(player, originVec, target, groundY,
                craterRadius, chargeTicks, tuning, flags);
        // addSpell defers to the pending list when called from inside a registry tick.
        SpellRegistry.addSpell(spell);
        // Warn the bulwark of the bolt's flight and of the blast.
        Bulwark.warn(world, new Threat("tanya_demo", Threat.Kind.BOLT, originVec, dir,
                spell.overcharged ? 2.5 : 1.0, BLAST_COLOR, spell.getRisingTicks(), 6));
        // The blast warning waits the rising ticks plus six, 48 ticks normally or 18 while world
        // time is held, and covers the medium range.
        Bulwark.warn(world, Threat.at("tanya_demo", Threat.Kind.BLAST, target,
                ShotMath.mediumRange(spell.power), BLAST_COLOR,
                spell.getRisingTicks() + ShotMath.WIND_UP_TICKS - 12, 160));
        spell.broadcast();
        // Recoil uses the raw charge fraction and the unscaled tuning power, not the spell's
        // scaled power.
        pushBack(player, dir, spell.charge, tuning.power());
        TanyaDemo.LOGGER.info("Explosion Formula fired by {} charge {} power {} damage {} at {} crater {} world time {}",
                player.method_5477().getString(), spell.charge, tuning.power(),
                tuning.damage(), target, craterRadius, spell.worldTimeSet);
    }

    /**
     * Recoil: pushes the caster back against the aim, with lift when grounded
     * and a weaker push when airborne. Spectators and riders are left alone.
     */
    private static void pushBack(class_3222 player, class_243 dir, float charge, float power) {
        if (player.method_7325() || player.method_5765()) return;
        // Example: full charge and power 1 give (0.35 + 0.35) * 1 = 0.7; the square-root term
        // stays within 0.75 to 1.4, and an attribute value of 1 or more halves the result.
        double strength = (0.35 + 0.35 * charge)
                * class_3532.method_15350(Math.sqrt(Math.max(power, 0.0F)), 0.75, 1.4)
                * (1.0 - 0.5 * class_3532.method_15350(player.method_45325(class_5134.field_23718), 0.0, 1.0));
        // Counts as grounded only when on the ground and neither method_6128 nor the field_7479
        // ability flag is set; otherwise the push is cut to 40%.
        boolean airborne = !(player.method_24828() && !player.method_31549().field_7479 && !player.method_6128());
        if (airborne) strength *= 0.4;
        class_243 kick = dir.method_1021(-strength);
        // Grounded casters always get at least 0.2 + 0.1 * charge of lift, plus half of any upward
        // component from aiming down; airborne ones keep half the vertical kick, which is negative
        // when aiming upward.
        double lift = airborne ? kick.field_1351 * 0.5
                : 0.2 + 0.1 * charge + Math.max(0.0, kick.field_1351) * 0.5;
        player.method_5762(kick.field_1352, lift, kick.field_1350);
        player.field_6037 = true;
    }

    /** How far along the aim ray the chunks are loaded, probed in 8-block steps. */
    private static double findClearDistance(class_3218 world, class_243 eye, class_243 dir, double maxDistance) {
        double travelled = 0.0;
        // Probes at 0, 8, 16 and so on, the last one clamped to maxDistance; for maxDistance 30
        // the probes sit at 0, 8, 16, 24 and 30.
        while (travelled < maxDistance + 8.0) {
            class_243 probe = eye.method_1019(dir.method_1021(Math.min(travelled, maxDistance)));
            if (world.method_14178().method_21730(class_4076.method_42615(probe.field_1352),
                    class_4076.method_42615(probe.field_1350)) == null) {
                // Backs off one step from the first probe in an unloaded chunk: a miss at 16
                // returns 8, a miss at 0 returns 0.
                return Math.max(0.0, travelled - 8.0);
            }
            travelled += 8.0;
        }
        return maxDistance;
    }

    /** The surface under the landing point: above the first solid or fluid block walking down. */
    private static int findGroundY(class_3218 world, class_243 point, double depth) {
        int blockX = class_3532.method_15357(point.field_1352);
        int blockZ = class_3532.method_15357(point.field_1350);
        if (world.method_14178().method_21730(class_4076.method_18675(blockX),
                class_4076.method_18675(blockZ)) == null) {
            // Integer.MIN_VALUE is the not-found marker that fire checks for.
            return Integer.MIN_VALUE;
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        int top = class_3532.method_15357(point.field_1351);
        // The walk never goes below the world's minimum height.
        int bottom = Math.max(world.method_31607(), class_3532.method_15357(point.field_1351 - depth));
        for (int y = top; y >= bottom; y--) {
            class_2680 state = world.method_8320(cursor.method_10103(blockX, y, blockZ));
            // Returns the block above the hit: a target at y 70.4 over a solid block at 64 yields
            // 65.
            if (state.method_51366() || !state.method_26227().method_15769()) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    private void broadcast() {
        var packet = createPacket();
        Set<class_3222> recipients = new HashSet<>();
        // Players near the target within the full range and near the muzzle within the fixed
        // broadcast range are merged; the set sends one packet to anyone in both areas.
        recipients.addAll(PlayerLookup.around(world, target, getRange()));
        recipients.addAll(PlayerLookup.around(world, origin, ShotBroadcast.broadcastRange));
        for (class_3222 recipient : recipients) RimuNet.send(recipient, packet);
    }

    @Override
    public class_8710 createPacket() {
        // A missing caster is sent as entity id -1.
        return new ShotPacket(caster == null ? -1 : caster.method_5628(),
                origin.field_1352, origin.field_1351, origin.field_1350,
                target.field_1352, target.field_1351, target.field_1350,
                centerY, (float) craterRadius, charge, tuning.power(), seed, flags);
    }

    @Override
    public double getRange() {
        // Never below 512 blocks; at power 2 the long range of 720 gives 864.
        return Math.max(512.0, ShotMath.longRange(power) * 1.2);
    }

    /** The bolt's flight time in ticks, shorter while the world time is held. */
    private int getRisingTicks() {
        // 42 ticks normally, 12 while world time is held; here it only times the bulwark warnings.
        return worldTimeSet ? ShotMath.MID_CHARGE_END : ShotMath.MIN_MID_CHARGE + 40;
    }

    @Override
    protected double getTickRate() {
        // Full rate when world time is held or clock falls outside the [2, 12) window, a
        // quarter rate inside it.
        return worldTimeSet || !ShotMath.isMidCharge(clock()) ? 1.0 : 0.25;
    }

    @Override
    protected void onTick(int tickCount) {
        // onCancel releases the lock as well, which covers spells that end before tick 12.
        if (tickCount == ShotMath.MIN_MID_CHARGE) ChargeLock.hold(world.method_8503(), spellId);
        if (tickCount == ShotMath.MID_CHARGE_END) ChargeLock.release(world.method_8503(), spellId);

        if (tickCount == ShotMath.WIND_UP_TICKS) detonate();

        // ---- The expanding wave ------------------------------------------
        if (tickCount > ShotMath.WIND_UP_TICKS && tickCount <= ShotMath.BLAST_TICK) {
            // Wave radius at the seconds since detonation; at power 1 and tick 40 (1.1 s) it is
            // 360 * (1 - e^-0.5), about 142 blocks, and the first two carvings trail it by 4 *
            // power.
            double travelled = ShotMath.distanceReached(power,
                    (tickCount - ShotMath.WIND_UP_TICKS) / 20.0);
            // The push runs every other tick, one tick ahead of the wave front.
            if ((tickCount - ShotMath.WIND_UP_TICKS) % 2 == 0) {
                pushOutward(ShotMath.distanceReached(power,
                        (tickCount + 1 - ShotMath.WIND_UP_TICKS) / 20.0));
            }
            if (firstCarving != null && !firstCarving.done()) {
                firstCarving.tick(Math.max(0.0, travelled - 4.0 * power));
            }
            if (secondCarving != null && !secondCarving.done()) {
                secondCarving.tick(Math.max(0.0, travelled - 4.0 * power));
            }
        } else if (tickCount > ShotMath.BLAST_TICK) {
            if (firstCarving != null && !firstCarving.done()) {
                firstCarving.tick();
            }
            if (secondCarving != null && !secondCarving.done()) {
                secondCarving.tick();
            }
        }
        if (tickCount > ShotMath.WIND_UP_TICKS && thirdCarving != null && !thirdCarving.done()) {
            // Passes the seconds since detonation to settledRange; once
            // the result reaches the clamped crater range the carving gets an unlimited radius,
            // otherwise the result minus RIM_OFFSET.
            double reach = ShotMath.settledRange(power, (tickCount - ShotMath.WIND_UP_TICKS) / 20.0);
            thirdCarving.tick(reach >= ShotMath.clampedRange(power, craterRadius)
                    ? Double.MAX_VALUE : reach - RIM_OFFSET);
        }
    }

    private void detonate() {
        // ---- The blast ---------------------------------------------------
        double blastRadius = ShotMath.mediumRange(power);
        // Entities within the medium range (110 blocks at power 1) take the full tuning damage and
        // are recorded so the later wave skips them.
        for (class_1309 victim : ShotDamage.inRadius(world, target, blastRadius)) {
            hitIds.add(victim.method_5628());
            ShotDamage.apply(world, victim, caster, tuning.damage());
        }
        // Item entities, projectiles, falling blocks and experience orbs inside
        // the blast radius are removed.
        class_238 blastBox = class_238.method_30048(target, blastRadius * 2.0, blastRadius * 2.0, blastRadius * 2.0);
        for (class_1297 trash : world.method_8390(class_1297.class, blastBox,
                e -> e instanceof class_1542 || e instanceof class_1676
                        || e instanceof class_1540 || e instanceof class_1303)) {
            // The box only bounds the query; this squared-distance test limits removals to the
            // sphere of blastRadius.
            if (trash.method_73189().method_1025(target) <= blastRadius * blastRadius) {
                trash.method_31472();
            }
        }

        // ---- The dig -----------------------------------------------------
        if (carvesTerrain) {
            // The factory returns three carvings in order; the wave ticks drive the first two
            // together and the third on its own schedule.
            Carving[] carvings = CarvingFactory.create(world, target, centerY,
                    craterRadius, ShotMath.clampedRange(power, craterRadius), seed);
            firstCarving = carvings[0];
            secondCarving = carvings[1];
            thirdCarving = carvings[2];
            // First effect on the very same server tick as the blast.
            firstCarving.tick(4.0 * power);
        }
    }

    /**
     * The blast's push at distance {@code radius}: grows with the square root
     * of power and falls off linearly to zero at the long range.
     */
    public static double blastForce(double power, double radius) {
        // Example: power 1 at radius 180 has falloff 0.5, so 1 * (0.45 + 1.25) = 1.7; beyond the
        // long range only the 0.45 floor remains, and the square-root factor is held between 0.6
        // and 1.8.
        double falloff = class_3532.method_15350(1.0 - radius / ShotMath.longRange(power), 0.0, 1.0);
        return class_3532.method_15350(Math.sqrt(power), 0.6, 1.8) * (0.45 + 2.5 * falloff);
    }

    /** Shove and scorch everything new between the medium radius and {@code radius}. */
    private void pushOutward(double radius) {
        double mediumR = ShotMath.mediumRange(power);
        double longR = ShotMath.longRange(power);
        // Nothing happens until the wave passes the medium range; at power 1 that is 110 of 360
        // blocks, reached about 0.8 s (16 ticks) after detonation.
        if (radius <= mediumR) return;
        // The vertical extent of the search box is capped at 256 blocks each way.
        class_238 shell = class_238.method_30048(target, radius * 2.0, Math.min(radius, 256.0) * 2.0, radius * 2.0);
        for (class_1309 victim : world.method_8390(class_1309.class, shell,
                ExplosionFormula::canBeHit)) {
            double distance = victim.method_73189().method_1022(target);
            // hitIds.add returns false for an id already present, so each entity is handled once
            // across all pushes and the blast; an entity skipped by the shelter check below is
            // already recorded and is not tried again.
            if (distance > radius || distance <= mediumR || !hitIds.add(victim.method_5628())) continue;
            if (Bulwark.shelters(world, victim.method_73189())) continue;

            // Riders and their mounts are pushed once, as one unit.
            class_1297 root = victim.method_5668();
            // The root vehicle is pushed only once, so whichever of mount and rider comes first
            // claims the push for the whole stack; a mount the blast already struck stays put.
            if (pushedIds.add(root.method_5628()) && (root == victim || !hitIds.contains(root.method_5628()))) {
                double resistance = root instanceof class_1309 liv
                        ? liv.method_45325(class_5134.field_23718) : 0.0;
                // An attribute value of 1 or more halves the force.
                double force = blastForce(power, distance)
                        * (1.0 - 0.5 * class_3532.method_15350(resistance, 0.0, 1.0));
                class_243 away = root.method_73189().method_1020(target).method_18805(1.0, 0.0, 1.0);
                // Velocity points horizontally away from the target, tilted up 25 degrees by
                // KNOCK_COS and KNOCK_SIN; an entity right above or below the target is pushed
                // along +X.
                if (away.method_1027() < 1.0e-4) away = new class_243(1.0, 0.0, 0.0);
                away = away.method_1029();
                root.method_5762(away.field_1352 * force * KNOCK_COS, force * KNOCK_SIN,
                        away.field_1350 * force * KNOCK_COS);
                root.field_6037 = true;
            }

            // Non-damageable entities were still pushed above; only their damage is skipped.
            if (!ShotDamage.isDamageable(victim)) continue;
            // Damage falls off as falloff^1.5 from the medium to the long range: at power 1 an
            // entity 235 blocks out has falloff 0.5, so 20 damage becomes about 7.1; erasing casts
            // use a base of 120, and results under 0.5 are dropped.
            double falloff = class_3532.method_15350(1.0 - (distance - mediumR) / Math.max(1.0, longR - mediumR), 0.0, 1.0);
            float amount = (float) ((tuning.erases() ? MAX_BLAST_DAMAGE : tuning.damage()) * falloff * Math.sqrt(falloff));
            if (amount >= 0.5F) ShotDamage.apply(world, victim, caster, amount);
        }
    }

    /** Living, not spectating and not an armor stand. */
    private static boolean canBeHit(class_1309 entity) {
        return entity.method_5805() && !entity.method_7325() && !(entity instanceof class_1531);
    }

    @Override
    protected void onCancel() {
        // The registry calls this when the spell finishes, throws or is cleared.
        ChargeLock.release(world.method_8503(), spellId);
        if (firstCarving != null && !firstCarving.done()) {
            // An unfinished first carving is handed to Carving.linger when method_3806 is true and
            // stopped otherwise; the other two are abandoned.
            if (world.method_8503().method_3806()) Carving.linger(firstCarving);
            else firstCarving.stop();
        }
        if (secondCarving != null && !secondCarving.done()) secondCarving.abandon();
        if (thirdCarving != null && !thirdCarving.done()) thirdCarving.abandon();
    }

    /**
     * Null before detonation and whenever no terrain is carved.
     */
    public Carving getFirstCarving() {
        return firstCarving;
    }
}
