/*
 * Runs the client side of one cast. tick is called once per game tick: it emits the timeline
 * events (sounds, impacts, rubble hits) for every whole tick the cast clock has passed, then
 * advances that clock by the current timescale. Per frame, collectPostPasses and applyScreenFx
 * read the same clock through getTime and build the bolt, strike and nova passes and the screen
 * effects from it. Those effects also use values fixed in the constructor. A ground height map is
 * rebuilt from time to time and uploaded to a texture named after one of eight static slots, which
 * release gives back.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.cinematic.Subject;
import cyou.rimuru.rimulib.client.render.FxTextures;
import cyou.rimuru.rimulib.client.render.PostPass;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.tanya.client.cinematic.CastCutscene;
import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.registry.ModSounds;
import cyou.rimuru.tanya.shot.ShotMath;
import cyou.rimuru.tanya.shot.TerrainHeight;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.lwjgl.opengl.GL11;

/**
 * Client-side state of one cast: timeline, sounds, screen effects and the
 * post passes (bolt, strike and nova) drawn for it each frame.
 *
 * Time runs in game ticks plus partialTick, with a per-cast timescale that
 * slows down while the charge is mid-way unless the shot disables slow motion.
 */
public final class CastEffect {
    public final ShotPacket shot;
    public final boolean local;
    public final class_243 origin;
    public final class_243 target;
    /**
     * Chosen once in the constructor; it also anchors the land map, the rumble test and the nova
     * Origin uniform.
     */
    public final class_243 groundPoint; //Aim point sunk to the ground under it.
    public final class_243 forward;
    public final double distance;
    public final double power;
    public final boolean charged;
    public final boolean noSlowMo;
    /**
     * Low 16 bits of the shot seed scaled to 0..1, so 0xFFFF gives 1.0; the passes receive it
     * multiplied by 100.
     */
    private final float seed;
    private class_243 aimPoint;  //Caster position, followed in first person.
    private class_243 hitPoint;
    /**
     * Number of whole ticks whose events have been emitted; it trails elapsed by at most one tick.
     */
    private int age;
    /**
     * Cast clock in ticks; it grows by timeScale per game tick, so it runs at a quarter of the
     * game's speed during slow motion.
     */
    private double elapsed;
    private double timeScale = 1.0;
    private Subject subject;
    private boolean burstPlayed;
    private boolean novaPlayed;
    private boolean boltPlayed;
    /**
     * Beam head distance seen at the previous event tick; the pass-by crack only searches the
     * stretch between this value and the new head.
     */
    private double lastHead;
    private boolean cinematic;
    private boolean rumblePlayed;
    private boolean impactPlayed;
    private final DebrisInstance rubble;
    /**
     * Cast progress values of the last three rubble hit sounds, oldest first; -100 lets the first
     * hits through.
     */
    private final float[] recentHits = {-100f, -100f, -100f};
    /**
     * Shared out-buffer for DebrisInstance.collect, holding four floats per particle (x, y, z
     * relative to the camera, then a gap value), so 16 particles at most.
     */
    private final float[] particleBuffer = new float[64];
    //Strike pass: discrete growth stages of STRIKE_STAGE_STEP while the charge
    //is below 0.26, then the burst ramps up until the charge reaches the window end.
    public static final int STRIKE_STAGES = 4;
    public static final float STRIKE_STAGE_STEP = 0.065f;
    private static final float STRIKE_WINDOW = 0.6F;
    /**
     * Local opacity is reduced by this amount of cast time once the windup ends.
     */
    private static final float DAMP_OFFSET = (float) (2.0 + (0.26F - ShotMath.chargeTimeFor(2.0)) * 5.0);
    private static final String SMOKE_NOISE = "tanya_demo:fx/smoke_noise.png";
    private static final float DUST_RATE = 0.012f;
    private static final double CLOSE_RANGE = 1.5;

    //Landscape map: 64×64 RGBA32F texture. R=height offset from the ground point,
    //G=valid flag, B=lowest height in the 3×3 neighbourhood.
    private static final double LAND_RANGE = 3.0;
    private static final int LAND_SIZE = 64;
    private static final boolean[] slotsInUse = new boolean[8];
    /**
     * Taken at construction and returned by release; the slot number keeps the land textures of
     * concurrent casts apart by name.
     */
    private final int slot = acquireSlot();
    /**
     * Four floats per cell in row-major order: R offset, G valid flag, B neighbourhood minimum, A
     * left at zero.
     */
    private final float[] landData = new float[LAND_SIZE * LAND_SIZE * 4];
    /**
     * Per-cell lowest sample relative to the ground point; Float.MAX_VALUE marks cells with no
     * valid sample so neighbourhood minimums ignore them.
     */
    private final float[] heightData = new float[LAND_SIZE * LAND_SIZE];
    private final float[] landBounds = new float[4]; //radius, valley floor, trail max, half-reach max
    /**
     * Age at the last land map build; a negative value forces a build on the first nova pass.
     */
    private int lastLandAge = -1000;
    private int landTexture;
    private boolean landDirty;
    private static final float MAX_PUFF_AGE = 3.0f;
    private static final double HEIGHT_BAND = 24.0;
    private static final float IMPACT_GAP = 0.08f;
    private static final float IMPACT_SPACING = 0.5f;
    /**
     * Static, so it is shared by all casts: each nova pass built with the same FrameContext object
     * adds one to contextFrames.
     */
    private static FrameContext lastContext;
    private static int contextFrames;

    CastEffect(ShotPacket shot) {
        this.shot = shot;
        var client = class_310.method_1551();
        // A cast counts as local when the client player's value matches the shot's casterId; a
        // missing player makes every cast remote.
        this.local = client.field_1724 != null && client.field_1724.method_5628() == shot.casterId();
        this.target = shot.target();
        this.power = ShotMath.scaledPower(shot.charge(), shot.scale());
        this.charged = shot.hasFlag(2);
        this.noSlowMo = shot.hasFlag(8);
        // Local casts have their origin clamped to the player through ScreenProjector so the beam
        // starts at the viewer.
        var clampedOrigin = local ? ScreenProjector.clampToPlayer(shot.origin()) : shot.origin();
        this.origin = clampedOrigin;
        var toTarget = target.method_1020(clampedOrigin);
        // The 0.01 floor keeps the division below finite when origin and target coincide.
        this.distance = Math.max(0.01, toTarget.method_1033());
        this.forward = toTarget.method_1021(1.0 / distance);
        //Sink the aim point to the shot's ground level, or lower it a little when the ground is far below.
        var shortRange = ShotMath.shortRange(power);
        // For example, with shortRange 10, no radius, target at y 100 and ground at 60: the gap of
        // 40 is not under 10, so the point is only lowered to y 97.
        this.groundPoint = shot.radius() > 0
                || target.field_1351 - shot.groundY() < shortRange
                ? new class_243(target.field_1352, shot.groundY(), target.field_1350)
                : target.method_1023(0, shortRange * 0.3, 0);
        this.seed = (float) ((shot.seed() & 0xFFFFL) / 65535.0);
        this.aimPoint = clampedOrigin;
        this.rubble = DebrisInstance.create(shot);
        // The noise texture is requested up front so it can be bound by name when the nova pass is
        // applied.
        FxTextures.request(SMOKE_NOISE);
    }

    public DebrisInstance getParticles() {
        return rubble;
    }

    /** Nova progress at the current frame time. */
    public float getProgress(float partialTick) {
        // Example: at time 28 the progress is (28 - 18) / 20 = 0.5.
        return getNovaProgress(getTime(partialTick));
    }

    private boolean viewsFromOutside(FrameContext frame) {
        // Remote casts always count as viewed from outside; for the local caster the result
        // follows the camera state.
        return !local || frame.client().field_1773.method_19418().method_19333();
    }

    //Refreshes the beam anchors while the charge is still below the strike threshold.
    private void updateAnchors(FrameContext frame) {
        // Once the charge reaches 0.26 the anchors are no longer updated, so the beam keeps the
        // positions from the last windup frame.
        if (getIntensity(frame.partialTick()) >= 0.26f) return;
        if (viewsFromOutside(frame)) {
            var camPos = ScreenProjector.getFreshPosition(shot.casterId());
            // A null anchor keeps the previous hitPoint instead of clearing it.
            hitPoint = camPos != null ? camPos : hitPoint;
        } else {
            var level = frame.client().field_1687;
            if (level != null && level.method_8469(shot.casterId()) instanceof class_1309 living) {
                aimPoint = ScreenProjector.getPosition(living, frame.partialTick());
            }
        }
    }

    /** Anchor point seen from outside the caster; null in first person. */
    public class_243 getHitPoint(FrameContext frame) {
        if (!viewsFromOutside(frame)) return null;
        updateAnchors(frame);
        return hitPoint;
    }

    /** Where the beam starts for the current view. */
    public class_243 getEndPoint(FrameContext frame) {
        updateAnchors(frame);
        if (!viewsFromOutside(frame)) return aimPoint;
        // Before any anchor has been found, the beam falls back to the clamped origin.
        return hitPoint != null ? hitPoint : origin;
    }

    public float getOpacity(float partialTick) {
        var opacity = Math.max(0f, getTime(partialTick));
        if (!local) return opacity;
        // Local casts are invisible during the windup, then fade in DAMP_OFFSET ticks later than
        // remote ones; remote opacity is simply the clamped time.
        return getIntensity(partialTick) < 0.26f
                ? 0f //The strike pass owns the screen.
                : Math.max(0f, opacity - DAMP_OFFSET);
    }

    /** Unit direction from a point toward the target; falls back to the cast's forward. */
    class_243 directionTo(class_243 from) {
        var rel = target.method_1020(from);
        // Squared lengths under 1e-8 would give an unstable normalised direction, so the forward
        // vector is used instead.
        return rel.method_1027() < 1.0E-8 ? forward : rel.method_1029();
    }

    final void tick(class_310 client, class_638 level) {
        //Every tick up to the advanced clock gets its events, so a catch-up plays them late instead of dropping them.
        var stop = (int) Math.floor(elapsed + 1.0E-6);
        // Example: elapsed 2.75 and age 2 emit tick 2 only; after three more slow-motion steps
        // elapsed is 3.5 and tick 3 is emitted. Emission stops for good once age passes 430.
        while (age <= stop && !isExpired()) {
            emitEvents(client, level, age);
            age++;
        }
        // The scale is picked from the clock before it advances, and getTime reuses it to
        // interpolate back over the same step.
        timeScale = getTimeScale();
        elapsed += timeScale;
    }

    private double getTimeScale() {
        // Slow motion runs at a quarter speed only while ShotMath reports the clock as mid-charge
        // and the shot has not disabled it.
        return !noSlowMo && ShotMath.isMidCharge(elapsed) ? 0.25 : 1.0;
    }

    /** Fractional cast time in game ticks. */
    public float getTime(float partialTick) {
        var t = timeOverride;
        if (!Float.isNaN(t)) return t;
        // elapsed is already one step ahead after tick, so this interpolates from the previous
        // value; with elapsed 10, scale 0.25 and partialTick 0.5 the result is 9.75 + 0.125 =
        // 9.875.
        return (float) (elapsed - timeScale + partialTick * timeScale);
    }

    //Pins the returned time when set; NaN means the live clock.
    public static volatile float timeOverride = Float.NaN;

    /** Ticks emitted so far. */
    public int getAge() {
        return age;
    }

    /** Charge derived from the cast time. */
    public float getIntensity(float partialTick) {
        var intensity = intensityOverride;
        // With no override the charge is derived from the interpolated cast time, so it also
        // freezes while timeOverride is set.
        return Float.isNaN(intensity) ? (float) ShotMath.chargeTimeFor(getTime(partialTick)) : intensity;
    }

    public float getPower(float partialTick) {
        // Example: intensity 0.26 gives power 5.2.
        return getIntensity(partialTick) * 20f;
    }

    //Pins the returned intensity when set; NaN means the live value.
    public static volatile float intensityOverride = Float.NaN;

    public float getCharge(float partialTick) {
        return getIntensity(partialTick);
    }

    /** Local caster with the charge still below the strike threshold. */
    public boolean isInWindup(float partialTick) {
        var charge = getCharge(partialTick);
        return local && charge >= 0 && charge < 0.26f;
    }

    public boolean isExpired() {
        // Age passes 430 only after tick 430's events have been emitted.
        return age > 430;
    }

    void release() {
        // Must run once when the cast is dropped, or the slot stays taken for later casts.
        if (rubble != null) rubble.dispose();
        slotsInUse[slot] = false;
    }

    private static int acquireSlot() {
        for (int i = 0; i < slotsInUse.length; i++) {
            if (!slotsInUse[i]) { slotsInUse[i] = true; return i; }
        }
        // When all eight slots are taken, slot 0 is returned without being marked.
        return 0;
    }

    private double getReachRadius() {
        // Half-width of the land map around the ground point, covering the long range plus a
        // 16-block margin.
        return ShotMath.longRange(power) * 1.1 + 16.0;
    }

    /**
     * Builds a 64×64 height map centred on the ground point.
     * R channel = mean height offset of the loaded corner columns.
     * G channel = valid flag.
     * B channel = lowest height in the 3×3 neighbourhood.
     * Only columns within the view distance of the camera are sampled.
     */
    private void buildLandMap(class_638 level) {
        var radius = getReachRadius();
        var camera = FxManager.getCameraPos();
        // Samples outside this circle around the camera are skipped; the radius is one less than
        // the option value, times 16 blocks.
        var viewRadius = (class_310.method_1551().field_1690.method_38521() - 1) * 16.0;
        // Example: radius 80 gives cells 2.5 blocks wide, and cell 0 is centred 78.75 blocks
        // before the ground point.
        var cellSize = 2.0 * radius / LAND_SIZE;
        var trailReach = ShotMath.shortRange(power) * 8.5;
        var halfReach = ShotMath.longRange(power) * 1.07;
        var bottomY = level.method_31607();
        var valleyFloor = 0f;
        var trailMax = 0f;
        var halfMax = 0f;
        var surfaceFloor = 0f;
        for (var gz = 0; gz < LAND_SIZE; gz++) {
            for (var gx = 0; gx < LAND_SIZE; gx++) {
                var wx = groundPoint.field_1352 - radius + (gx + 0.5) * cellSize;
                var wz = groundPoint.field_1350 - radius + (gz + 0.5) * cellSize;
                //Four samples per cell; the cell keeps their mean and their minimum.
                var sum = 0.0;
                var low = Double.MAX_VALUE;
                var valid = 0;
                for (var sample = 0; sample < 4; sample++) {
                    var sx = wx + ((sample & 1) == 0 ? -0.25 : 0.25) * cellSize;
                    var sz = wz + ((sample & 2) == 0 ? -0.25 : 0.25) * cellSize;
                    var bx = class_3532.method_15357(sx);
                    var bz = class_3532.method_15357(sz);
                    // A null chunk leaves the sample unused, so unloaded areas lower the valid
                    // count instead of adding zero heights.
                    var chunk = level.method_2935().method_2857(bx >> 4, bz >> 4, class_2806.field_12803, false);
                    if (chunk == null) continue;
                    if (square(bx + 0.5 - camera.field_1352) + square(bz + 0.5 - camera.field_1350) > viewRadius * viewRadius)
                        continue;
                    var h = TerrainHeight.sample(chunk, bx, bz, bottomY);
                    // When TerrainHeight has no answer, the chunk heightmap plus one is used
                    // instead.
                    if (h == Integer.MIN_VALUE) h = chunk.method_12005(class_2902.class_2903.field_13197, bx & 15, bz & 15) + 1;
                    sum += h;
                    low = Math.min(low, h);
                    valid++;
                }
                var i = (gz * LAND_SIZE + gx) * 4;
                // R is the mean of the valid samples relative to the ground point; a cell with no
                // valid sample gets 0 and a zero valid flag.
                var oy = valid == 0 ? 0f : (float) (sum / valid - groundPoint.field_1351);
                landData[i] = oy;
                landData[i + 1] = valid == 0 ? 0f : 1f;
                heightData[gz * LAND_SIZE + gx] = valid == 0 ? Float.MAX_VALUE : (float) (low - groundPoint.field_1351);
                if (valid != 0) {
                    // surfaceFloor starts at 0, so it stays at or below the ground point's level
                    // even over raised terrain.
                    surfaceFloor = Math.min(surfaceFloor, heightData[gz * LAND_SIZE + gx]);
                    var dist = Math.hypot(wx - groundPoint.field_1352, wz - groundPoint.field_1350);
                    // Only the ring between 1.1 times the shot radius and the trail reach adds to
                    // the valley floor and trail maximum; both start at 0, so the floor is never
                    // positive and the maximum never negative.
                    if (dist < trailReach + cellSize && dist > shot.radius() * 1.1) {
                        valleyFloor = Math.min(valleyFloor, heightData[gz * LAND_SIZE + gx]);
                        trailMax = Math.max(trailMax, oy);
                    }
                    if (dist < halfReach + cellSize)
                        halfMax = Math.max(halfMax, oy);
                }
            }
        }

        //Minimum over the 3×3 neighbourhood for valid cells; invalid cells take the surface floor.
        for (var gz = 0; gz < LAND_SIZE; gz++) {
            for (var gx = 0; gx < LAND_SIZE; gx++) {
                var low = surfaceFloor;
                // The centre cell is valid, so its own height keeps the minimum from staying at
                // Float.MAX_VALUE.
                if (landData[(gz * LAND_SIZE + gx) * 4 + 1] != 0) {
                    low = Float.MAX_VALUE;
                    for (var nz = Math.max(gz - 1, 0); nz <= Math.min(gz + 1, LAND_SIZE - 1); nz++)
                        for (var nx = Math.max(gx - 1, 0); nx <= Math.min(gx + 1, LAND_SIZE - 1); nx++)
                            low = Math.min(low, heightData[nz * LAND_SIZE + nx]);
                } else landData[(gz * LAND_SIZE + gx) * 4] = surfaceFloor;
                landData[(gz * LAND_SIZE + gx) * 4 + 2] = low;
            }
        }

        landBounds[0] = (float) radius;
        landBounds[1] = valleyFloor;
        landBounds[2] = trailMax;
        landBounds[3] = halfMax;
        // Flags the texture for re-upload on the next uploadLandTexture call.
        landDirty = true;
    }

    private int uploadLandTexture() {
        // The texture is also created on the first call even when nothing was marked dirty.
        if (landDirty || landTexture == 0) {
            landTexture = FxTextures.data("tanya_demo:land_" + slot, LAND_SIZE, LAND_SIZE, landData);
            // The previous binding is restored afterwards so the filter setup leaves the caller's
            // texture state unchanged.
            var prev = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, landTexture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, prev);
            landDirty = false;
        }
        return landTexture;
    }

    /** Charge gained since tick 12. */
    private float getTwilight(float time) {
        // Zero at time 12; callers clamp it or test it against 0 before using it.
        return (float) (ShotMath.chargeTimeFor(time) - ShotMath.chargeTimeFor(12.0));
    }

    /** Nova progress: 0 at tick 18, 1 twenty ticks later. */
    private float getNovaProgress(float time) {
        return (time - ShotMath.WIND_UP_TICKS) / 20.0F;
    }

    /**
     * Distance the beam head has covered at this point in the timeline: a short
     * lead over the first two ticks, then the rest of the way by tick 12.
     */
    public double getTravelDistance(float time) {
        // Example: a 100-block shot leads with min(8, 20) = 8 blocks; at time 1 the head is at 4,
        // at time 7 at 8 + 92 × 0.5 = 54, and at time 12 it reaches 100.
        var reach = Math.min(8.0, this.distance * 0.2);
        if (time <= 2) {
            return reach * class_3532.method_15350(time / 2.0F, 0, 1);
        }
        return reach + (distance - reach) * class_3532.method_15350((time - 2) / 10.0, 0.0, 1.0);
    }

    /** The beam head position in world space. */
    public class_243 getPositionAt(float time) {
        return origin.method_1019(forward.method_1021(getTravelDistance(time)));
    }

    private void emitEvents(class_310 client, class_638 level, int t) {
        var camera = FxManager.getCameraPos();
        if (t == 0) {
            if (local) {
                playLocalSound(ModSounds.CAST, 1f);
                playLocalSound(ModSounds.CAST_LOCAL, 0.9f);
            } else {
                playSoundAt(level, ModSounds.CAST, origin, 3.0f);
            }
            // The cast is handed to OverlayFx only on tick 0.
            OverlayFx.attach(shot.casterId(), this);
        }
        //Beam pass-by crack for remote casters, at the point of the head nearest to the camera.
        if (t >= 1 && t <= 12 && !boltPlayed && !local) {
            var head = getTravelDistance(t);
            // The camera is projected onto the beam line and clamped to the stretch the head
            // covered this tick. Example: lastHead 20, head 40 and a projection of 30 give d =
            // 30; a projection of 50 clamps to 40 and fails d < head.
            var d = class_3532.method_15350(camera.method_1020(origin).method_1026(forward), lastHead, head);
            if (head > lastHead && camera.method_1022(origin.method_1019(forward.method_1021(d))) < 32 && d < head) {
                playSoundAt(level, ModSounds.BOLT_PASS, origin.method_1019(forward.method_1021(d)), 1.5f);
                boltPlayed = true;
            }
            lastHead = head;
        }
        if (t == 12) {
            playSoundAt(level, ModSounds.BOLT_HIT, target, 6f);
            FxManager.addImpact(target, 0.35f, 200 * Math.max(1, power));
        }
        if (t == ShotMath.WIND_UP_TICKS) FxManager.addImpact(target, 1f, 1600 * Math.max(1, power));
        if (t >= ShotMath.WIND_UP_TICKS && !burstPlayed) {
            //The detonation is heard after a sound-travel delay unless a cutscene is running.
            var travelTicks = isCinematicActive() || cinematic ? 0
                    : Math.min(60.0, camera.method_1022(target) / 17.15);
            if (t >= ShotMath.WIND_UP_TICKS + travelTicks) {
                burstPlayed = true;
                playSoundAt(level, ModSounds.DETONATION, target, 64f);
            }
        }
        if (!novaPlayed && t > ShotMath.WIND_UP_TICKS
                && ShockwaveFx.waveOffset(this, camera, getNovaProgress(t)) >= 0) { //wave reaches the camera
            novaPlayed = true;
            playSoundAt(level, ModSounds.SHOCKWAVE, camera, 2f);
            FxManager.addImpact(camera, 0.8f, 50);
        }
        if (t == 78 && shot.hasFlag(64)) {
            playSoundAt(level, ModSounds.AFTERMATH, groundPoint, 8f);
        }
        if (t > ShotMath.WIND_UP_TICKS && shot.hasFlag(64)) {
            // Rubble sounds only exist for shots carrying flag 64, which also gates the aftermath
            // sound and the detail windows in the nova pass.
            playRubbleSounds(level, camera, t);
        }
        if (t == 28 && local) {
            playLocalSound(ModSounds.CAST_TAIL, 0.8f);
        }
    }

    private void playRubbleSounds(class_638 level, class_243 camera, int t) {
        var wavefront = getNovaProgress(t);
        //Ground impact, delayed by sound travel unless a cutscene is running.
        if (!impactPlayed){
            var delay = isCinematicActive() || cinematic ? 0
                    : Math.min(60.0, camera.method_1022(target) / 17.15);
            // The delay in ticks is divided by 20 because nova progress advances 1.0 per 20 ticks;
            // a 20-tick delay postpones the impact by 1.0 of progress.
            if (wavefront >= ShotMath.settleTime(power, shot.radius(), 0) + delay / 20.0) {
                impactPlayed = true;
                playSoundAt(level, ModSounds.GROUND_IMPACT, groundPoint, 48f);
            }
        }
        //One rumble near the camera once the wave passes it, if the camera is within range of the crater.
        var dlat = Math.hypot(camera.field_1352 - groundPoint.field_1352, camera.field_1350 - groundPoint.field_1350);
        var nearGroundLevel = Math.abs(camera.field_1351 - groundPoint.field_1351) < HEIGHT_BAND;
        // The rumble plays once, when the camera is within HEIGHT_BAND of the ground level,
        // outside the crater radius, inside the clamped range, and the wave (1.5 ahead of the
        // front) has reached its lateral distance.
        if (!rumblePlayed && nearGroundLevel && dlat > shot.radius()
                && dlat < ShotMath.clampedRange(power, shot.radius())
                && ShotMath.settledRange(power, wavefront + 1.5) >= dlat) {
            rumblePlayed = true;
            // The sound is placed up to 2 blocks to either side horizontally and one block below
            // the camera.
            playHitSound(level, camera.method_1031(
                            level.field_9229.method_43057() * 4 - 2, -1,
                            level.field_9229.method_43057() * 4 - 2),
                    wavefront);
        }
        if (rubble == null) return;
        //Rubble pieces that just landed near the camera get a hit sound at their own position.
        var count = rubble.collect(camera, wavefront, particleBuffer);
        for (var i = 0; i < count; i++) {
            var gap = particleBuffer[i * 4 + 3];
            double lx = particleBuffer[i * 4];
            double ly = particleBuffer[i * 4 + 1];
            double lz = particleBuffer[i * 4 + 2];
            // A gap in [0, 0.05) counts as just landed; only pieces within 24 blocks of the camera
            // are heard.
            if (gap >= 0 && gap < 0.05f && lx * lx + ly * ly + lz * lz < 24 * 24) {
                playHitSound(level, camera.method_1031(lx, ly, lz), wavefront);
            }
        }
    }

    private void playHitSound(class_638 level, class_243 pos, float progress) {
        // Hits closer than 0.08 progress to the last one, or within 0.5 of the third-last, are
        // dropped, so at most three sounds play in any 0.5 of progress.
        if (progress - recentHits[2] < IMPACT_GAP || progress - recentHits[0] < IMPACT_SPACING)
            return;
        recentHits[0] = recentHits[1];
        recentHits[1] = recentHits[2];
        recentHits[2] = progress;
        level.method_8486(pos.field_1352, pos.field_1351, pos.field_1350, ModSounds.RUBBLE_HIT,
                class_3419.field_15248, 1.5f, 0.85f + 0.3f * level.field_9229.method_43057(), false);
    }

    private void playLocalSound(class_3414 sound, float volume) {
        // Local cast sounds go through the client's sound manager instead of the level, so they
        // are not placed at a world position.
        class_310.method_1551().method_1483().method_4873(new class_1109(sound.comp_3319(), class_3419.field_15248, volume, 1f, class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true));
    }

    private static void playSoundAt(class_638 level, class_3414 sound, class_243 at, float volume) {
        level.method_8486(at.field_1352, at.field_1351, at.field_1350, sound, class_3419.field_15248, volume, 1f, false);
    }

    void startCinematic() {
        // Once a cutscene starts, cinematic stays true, which removes the sound-travel delays for
        // this cast.
        if (CutsceneDirector.films(local, false)) {
            this.cinematic = true;
            CutsceneDirector.play(CastCutscene.create(getSubject(), this));
        }
    }

    public boolean isCinematicActive() {
        return CutsceneDirector.weight(getSubject()) > 0.5f;
    }

    /** Cutscene subject: the caster's feet, the target and the flattened beam heading. */
    public Subject getSubject() {
        // Built once and cached, so the cutscene keeps the same subject and the same facing.
        if (subject == null) {
            var flatFacing = new class_243(forward.field_1352, 0, forward.field_1350);
            // A beam pointing straight up or down has no horizontal heading, so +Z is used
            // instead.
            var facing = flatFacing.method_1027() < 1.0E-6
                    ? new class_243(0, 0, 1)
                    : flatFacing.method_1029();
            subject = new Subject() {
                @Override
                public class_243 feet(float partialTick) {
                    var level = class_310.method_1551().field_1687;
                    var caster = level == null ? null : level.method_8469(shot.casterId());
                    // Without a loaded caster, the feet are taken 1.5 blocks below the origin.
                    return caster != null ? caster.method_30950(partialTick) : origin.method_1023(0, 1.5, 0);
                }
                public class_243 target() { return CastEffect.this.target; }
                @Override
                public class_243 forward() { return facing; }
            };
        }
        return subject;
    }

    public class_243 getTarget() {
        return target;
    }

    public double getReach() {
        // At least 1200 blocks beyond the beam's own length.
        return Math.max(1200, ShotMath.longRange(power) * 3) + distance;
    }

    void collectPostPasses(FrameContext frame, List<PostPass> out) {
        var time = getTime(frame.partialTick());
        var charge = (float) ShotMath.chargeTimeFor(time);
        //The bolt pass ends shortly after the beam lands at tick 12.
        if (time < 13) {
            var travel = getTravelDistance(time) / distance;
            // Example: at time 12.5 the tip fades to exp(-0.3), about 0.74.
            var tipFade = time < 12 ? 1f : (float) Math.exp(-(time - 12) * 0.6);
            var twilight = Math.max(0f, getTwilight(time));
            var aim = getEndPoint(frame);
            var originRel = frame.relative(aim);
            var targetRel = frame.relative(target);
            var facing = directionTo(aim);
            out.add(new PostPass("tanya_bolt", u -> {
                u.v3("Origin", originRel);
                u.v3("Target", targetRel);
                u.v3("Facing", facing);
                u.f4("P0", (float) travel, 0, charge, seed * 100);
                u.f4("P1", shot.charge(), charged ? 1 : 0, twilight, tipFade);
            }));
        }
        // The nova pass starts at tick 12 and overlaps the bolt pass until tick 13.
        if (time >= 12) out.add(buildNovaPass(frame, time));
        var strikeProgress = getCharge(frame.partialTick());
        // Only the local caster sees the strike pass, and only while the charge is in [0, 0.6).
        if (local && strikeProgress >= 0 && strikeProgress < STRIKE_WINDOW)
            out.add(buildStrikePass(frame, strikeProgress));
    }

    private PostPass buildStrikePass(FrameContext frame, float windup) {
        var client = frame.client();
        var partialTick = frame.partialTick();
        // Example: windup 0.13 gives stage 2; below 0.26 the stage never exceeds 3, and from 0.26
        // on it is always 4.
        var stage = windup < 0.26F
                ? (int) (windup / STRIKE_STAGE_STEP)
                : STRIKE_STAGES; //fully grown
        // Example: windup 0.43 gives a burst of 0.17 / 0.34 = 0.5; the burst is 0 for the whole
        // staged phase.
        var burst = class_3532.method_15363((windup - 0.26F) / (STRIKE_WINDOW - 0.26F), 0f, 1f);
        var thirdPerson = client.field_1773.method_19418().method_19333();
        var level = client.field_1687;
        var caster = level == null ? null : level.method_8469(shot.casterId());
        var aim = getEndPoint(frame);
        var facing = directionTo(aim);
        var casterPos = caster != null ? caster.method_30950(partialTick) : aim.method_1023(0, 1.5, 0);
        var footPos = caster instanceof class_1309 living
                ? ScreenProjector.getPosition(living, partialTick) : aim;
        // Example: full charge, charged and in third person gives (1.1 + 0.9) × 1.15 = 2.3; first person
        // multiplies by 0.7.
        var canopy = (float) ((1.1 + 0.9 * shot.charge()) * (charged ? 1.15 : 1.0) * (thirdPerson ? 1.0 : 0.7));
        var spread = thirdPerson ? 0.5f : 1.4f;
        var shake = windup * 2f + seed * 6f;
        var originRel = frame.relative(aim);
        var casterRel = frame.relative(casterPos);
        var footRel = frame.relative(footPos);
        var strikeSeed = seed * 100f;
        return new PostPass("tanya_strike", u -> {
            u.v3("Origin", originRel);
            u.v3("Facing", facing);
            u.v3("Caster", casterRel);
            u.f4("P0", stage, windup, strikeSeed, burst);
            u.f4("P1", shot.charge(), charged ? 1 : 0, thirdPerson ? 1 : 0, 0);
            u.f4("P2", (float) footRel.field_1352, (float) footRel.field_1351, (float) footRel.field_1350, shake);
            u.f4("P3", canopy, spread, 0, 0);
        });
    }

    //All values are resolved once per frame here and handed to the shader as uniforms.
    private PostPass buildNovaPass(FrameContext frame, float time) {
        var twilight = getTwilight(time);
        var clock = Math.max(0.0, getNovaProgress(time));
        // From tick 18 the wave is out; before that only the twilight-driven opacity is non-zero.
        var airborne = time >= ShotMath.WIND_UP_TICKS;
        var cutoff = ShotMath.shortRange(this.power);
        var indoor = shot.hasFlag(32);
        // Indoor shots never count as grounded; otherwise the ground point must lie within cutoff
        // below the target.
        var grounded = !indoor && groundPoint.field_1351 >= target.field_1351 - cutoff;
        var detail = shot.hasFlag(64);
        var env = new ShotSnapshot(this.power, indoor, grounded, shot.seed(), clock);
        var disc = airborne ? ShotMath.distanceReached(this.power, clock) : 0.0;
        var opacity = airborne ? 0f : class_3532.method_15363((twilight - 0.1f) / 0.2f, 0f, 1f);
        var flash = !airborne ? 0f
                : (float) (clock < 0.15 ? 1.6 : 1.2 * Math.exp(-(clock - 0.15) * 6.0));
        // Fades in between clocks 1 and 5 and out between 15 and 20, peaking at 0.35.
        var rubbleVolume = (float) (0.35 * smoothstep((clock - 1.0) / 4.0) * (1.0 - smoothstep((clock - 15.0) / 5.0)));
        var flashBed = airborne && clock < 9.0
                ? (float) ((1.2 * (1.0 - disc / ShotMath.longRange(this.power)) + 0.15)
                * (1.0 - smoothstep((clock - 6.0) / 3.0)))
                : 0f;
        var appearance = detail && airborne
                ? getWindow((float) clock, 0.5f, 2f, 12f, 20f) : 0f;
        var dilationRamp = charged && airborne
                ? getWindow((float) clock, 0f, 0.05f, 0.35f, 0.75f) : 0f;
        var bloom = airborne ? getWindow((float) clock, 3f, 5f, 13f, 18f) : 0f;
        var shimmer = airborne && !indoor
                ? getWindow((float) clock, 1.5f, 3f, 13f, 18f) : 0f;
        var blend = indoor ? 0f : (float) smoothstep((clock - 0.8) / 6.0);
        var bend = (float) ((shot.seed() & 0xFFFFL) / 65535.0 * Math.PI * 2.0);
        var sun = getSunLight(frame);
        var mistGain = airborne && grounded
                ? DUST_RATE * getWindow((float) clock, 0.2f, 1.2f, 10f, 20f) : 0f;
        var mistSpread = (float) (cutoff * (0.12 + 0.3 * (1 - Math.exp(-clock / 5.0))));
        var sunFactor = airborne ? class_3532.method_15363((sun[3] - 0.1f) / 0.4f, 0f, 1f) : 0f;
        //Fades out once the camera is well away from the crater.
        var craterRadius = Math.max(shot.radius(), 1.0);
        // settle is 1 up to 1.5 crater radii from the ground point and reaches 0 at 3 radii; radii
        // below 1 count as 1.
        var settle = 1.0 - smoothstep((frame.cameraPos().method_1022(groundPoint) - 1.5 * craterRadius) / (1.5 * craterRadius));
        var riming = detail && airborne
                ? getWindow((float) clock, 0.8f, 2.5f, 12f, 20f) * (float) settle
                : 0f;
        var rubblePoints = new float[64];
        var puffCount = airborne ? filterParticles(frame, (float) clock, rubblePoints) : 0;
        //The land map is rebuilt at most every 20 ticks, and not after tick 218.
        var level = frame.client().field_1687;
        // The first nova pass always builds the map; after that a rebuild needs 20 ticks of age
        // since the last one and an age of 218 or less.
        if (level != null && (lastLandAge < 0 || (age - lastLandAge >= 20 && age <= 218))) {
            buildLandMap(level);
            lastLandAge = age;
        }
        var landIndex = uploadLandTexture();
        // The copy keeps this pass's uniforms fixed even if a later frame rebuilds the bounds
        // before the pass is applied.
        var bounds = landBounds.clone();
        var renderDist = frame.client().field_1690.method_38521() * 16.0f;
        //Counts frames with the same frame context.
        if (frame != lastContext) { lastContext = frame; contextFrames = 0; }
        contextFrames++;

        var wilsonRel = frame.relative(target);
        var originRel = frame.relative(groundPoint);
        var postSeed = seed * 100;
        return new PostPass("tanya_nova", u -> {
            // Evaluated when the uniforms are applied, not when the pass is built: a count of 1
            // gives 1, 2 gives 0.5, and 3 or more give 0.
            var shareWeight = class_3532.method_15363(1.5f - 0.5f * contextFrames, 0f, 1f);
            u.v3("Target", wilsonRel);
            u.v3("Origin", originRel);
            u.f4("P0", (float) power, twilight, postSeed, charged ? 1f : 0f);
            u.f4("P1", (float) cutoff, (float) ShotMath.mediumRange(power), (float) ShotMath.longRange(power), shot.radius());
            u.f4("P2", bend, flash, opacity, rubbleVolume);
            u.f4("P3", dilationRamp, (float) disc, flashBed, appearance);
            u.f4("Cloud0", (float) originRel.field_1352, (float) originRel.field_1351, (float) originRel.field_1350, (float) env.extinction);
            u.f4("Cloud1", (float) env.scatterStrength, (float) env.scatterRadiance, (float) env.absorbCoeff, (float) env.scaleHeight);
            u.f4("Cloud2", (float) env.phaseDecay, (float) env.irradianceCoeff, (float) env.pathScale, (float) env.horizonCoeff);
            u.f4("Cloud3", (float) clock, (float) env.groundDepth, blend, (float) env.logRatio);
            u.f4("Cloud4", (float) env.shadowTerm, (float) env.glareStrength, (float) env.ambientBase, (float) env.nearFade);
            u.f4("Flow0", (float) env.phaseFractionA, (float) env.phaseFractionB, (float) env.triangleWave, (float) env.baseCoeff);
            u.f4("Flow1", (float) env.noiseX, (float) env.noiseY, (float) env.fadeFactor, (float) env.farFade);
            u.f4("Sun", sun[0], sun[1], sun[2], sun[3]);
            u.f4("Wind", (float) env.driftX, (float) env.driftZ, shareWeight, puffCount);
            u.f4("Dust", mistGain, mistSpread, sunFactor, riming);
            u.vec4s("Puffs", rubblePoints);
            u.texture("SmokeNoise", SMOKE_NOISE);
            u.glTexture("GroundMap", landIndex);
            u.f4("Land", bounds[0], bounds[1], bounds[2], bounds[3]);
            u.f1("FogEnd", renderDist);
            // The fourth value is the reached distance scaled by 1.05.
            u.f4("WilsonA", (float) wilsonRel.field_1352, (float) wilsonRel.field_1351, (float) wilsonRel.field_1350, (float) (disc * 1.05));
            u.f4("WilsonB", airborne ? getWindow((float) clock, 0.03f, 0.08f, 0.2f, 0.5f) : 0f, (float) (6.0 * Math.max(power, 0.3)), indoor ? 1f : 0f, 0f);
            u.f4("Halo", bloom, (float) (env.scatterRadiance * 1.12), (float) (clock * 0.3), shimmer);
        });
    }

    /** Collects rubble particles around the camera and keeps those whose fourth value is below 3, packed to the front. */
    private int filterParticles(FrameContext frame, float wavefront, float[] out) {
        if (rubble == null) return 0;
        // The return value is the number of four-float entries collect wrote, before filtering.
        var count = rubble.collect(frame.cameraPos(), wavefront, out);
        var kept = 0;
        for (var i = 0; i < count; i++) {
            if (out[i * 4 + 3] < MAX_PUFF_AGE) {
                // kept never exceeds i, so each entry moves only forward or stays in place.
                System.arraycopy(out, i * 4, out, kept * 4, 4);
                kept++;
            }
        }
        return kept;
    }

    /**
     * Sun direction and light strength from the world time, dimmed by rain and
     * thunder. Below the horizon the direction is mirrored. Worlds without sky
     * light get a fixed default.
     * Returns {dirX, dirY, dirZ, strength}.
     */
    private static float[] getSunLight(FrameContext frame) {
        var level = frame.client().field_1687;
        if (level == null || !level.method_8597().comp_642()) {
            return new float[] { 0f, 1f, 0f, 0.35f };
        }
        var time = level.method_8532();
        // Example: a time of 6000 gives t = 0; the fraction of the day is shifted by a quarter and
        // wrapped into [0, 1).
        var t = (time / 24000.0 - 0.25);
        t -= Math.floor(t);
        // Example: t = 0 maps to 0 (east 0, up 1), and t = 0.5 maps to (1 + 0.5) / 3 = 0.5, which
        // gives up = -1 and is mirrored back to up 1.
        var sunrise = (t * 2 + (0.5 - Math.cos(t * Math.PI) / 2)) / 3;
        var theta = sunrise * Math.PI * 2.0;
        var east = (float) -Math.sin(theta);
        var up = (float) Math.cos(theta);
        var weather = 1.0f - 0.5f * level.method_8430(frame.partialTick()) - 0.2f * level.method_8478(frame.partialTick());
        var day = (float) smoothstep((up + 0.05) / 0.3);
        // Strength uses the unmirrored height, so below the horizon it falls to 0.12 times the
        // weather factor; full rain and thunder reduce that factor to 0.3.
        var strength = (0.12f + 0.88f * day) * weather;
        return up > -0.05f
                ? new float[] { east, up, 0f, strength }
                : new float[] { -east, -up, 0f, strength };
    }

    /** Screen effects: charge-up tint, strike flash and the nova flash, shake and aberration. */
    void applyScreenFx(FrameContext frame, ScreenFx fx) {
        var time = getTime(frame.partialTick());
        //Nova effects weaken with distance from the target, down to 0.15.
        var falloff = (float) class_3532.method_15350(1.0 - frame.cameraPos().method_1022(target) / (ShotMath.longRange(power) * 2.5 + 400.0), 0.15, 1.0);
        // The teal fade holds from tick 2.3 to 11.6 and is suppressed for the local caster during
        // the windup or while the cutscene has weight.
        var tint = getWindow(time, 1.5f, 2.3f, 11.6f, 12f) * getVisibilityFactor(frame.partialTick());
        if (tint > 0 && (local || isCinematicActive())) {
            fx.desaturate = Math.max(fx.desaturate, 0.45f * tint);
            fx.zoomBlur = Math.max(fx.zoomBlur, 0.22f * tint);
            fx.addVignette(0x0E3A36, 0.45f * tint);
            fx.grain = Math.max(fx.grain, 0.2f * tint);
        }
        var windup = getCharge(frame.partialTick());
        if (local && windup >= 0 && windup < 1.0f) {
            fx.shake = Math.max(fx.shake, 0.7f * getWindow(windup, 0f, 0.02f, 0.15f, 0.5f));
            // Example: a windup of 0.3 is 0.04 past the threshold, so the flash is 0.85 ×
            // exp(-0.36), about 0.59.
            var overbright = windup - 0.26F; //0 when the strike threshold is reached
            if (overbright >= 0) {
                fx.addFlash(0xFFE7A0, 0.85f * (float) Math.exp(-overbright * 9f));
                fx.aberration = Math.max(fx.aberration, 0.8f * (float) Math.exp(-overbright * 7f));
                fx.zoomBlur = Math.max(fx.zoomBlur, 0.5f * getWindow(overbright, 0f, 0.02f, 0.08f, 0.3f));
            }
        }
        var twilight = getTwilight(time);
        if (twilight >= 0 && twilight < 0.25f) {
            fx.aberration = Math.max(fx.aberration, 1.2f * (float) Math.exp(-twilight * 18f) * falloff);
            fx.addFlash(0xF4C95D, 0.35f * (float) Math.exp(-twilight * 30f) * falloff);
        }
        if (time >= ShotMath.WIND_UP_TICKS) {
            var p = (time - ShotMath.WIND_UP_TICKS) / 20.0F;
            if (p < 0.05f) fx.addFlash(0xFFFFFF, 1.1f * falloff);
            else if (p < 0.6f) fx.addFlash(0xFFE7A0, 0.55f * (float) Math.exp(-(p - 0.05f) * 14f) * falloff);
            // Screen impacts are keyed to p - 0.22 in steps of 0.05: layout 9 for p in [0.22,
            // 0.27), layout 3 for [0.27, 0.32), then none.
            addTimedImpacts(fx, p - 0.22f, target, falloff, 0.05f, 9, 3);
            fx.shake = Math.max(fx.shake, falloff * getWindow(p, 0f, 0.04f, 0.6f, 2.8f));
            fx.aberration = Math.max(fx.aberration, falloff * getWindow(p, 0f, 0.04f, 0.3f, 1.8f));
            if (p > 1.0f && p < 20.0f) fx.addVignette(0x062A26, 0.3f * getWindow(p, 1f, 3f, 12f, 20f));
        }
    }

    private float getVisibilityFactor(float partialTick) {
        if (!local) return 1;
        // Remote casts always return 1; for the local caster the windup forces 0, and otherwise
        // the cutscene weight lowers it.
        return 1 - Math.max(cinematic ? CutsceneDirector.weight(getSubject()) : 0f,
                isInWindup(partialTick) ? 1f : 0f);
    }

    //Ramps up from a to b, holds, and ramps down from c to d.
    static float getWindow(float x, float a, float b, float c, float d) {
        // Example: getWindow(x, 0, 0.02, 0.15, 0.5) gives 0.5 at x = 0.01 and about 0.57 at x =
        // 0.3; the 0.001 floor keeps zero-width ramps from dividing by zero.
        return (float) (class_3532.method_15350((x - a) / Math.max(b - a, 0.001), 0, 1)
                * (1 - class_3532.method_15350((x - c) / Math.max(d - c, 0.001), 0, 1)));
    }

    static double smoothstep(double x) {
        x = class_3532.method_15350(x, 0, 1);
        // Input is clamped to [0, 1] first; 0.25 maps to 0.15625 and 0.5 to 0.5.
        return x * x * (3 - 2 * x);
    }

    private static double square(double a) {
        return a * a;
    }

    /** Adds the screen impact whose index is the clock divided by step, at the point's screen position. */
    static void addTimedImpacts(ScreenFx fx, float clock, class_243 hit, float fade, float step, int... layouts) {
        if (clock < 0 || fade <= 0) return;
        // Example: with step 0.05 a clock of 0.07 selects index 1; negative layout entries or an
        // index past the end add nothing.
        var order = (int) (clock / step);
        if (order >= layouts.length || layouts[order] < 0) return;
        var screen = FxManager.toNormalizedScreen(hit);
        fx.addImpact(fade, layouts[order], screen[0], screen[1]);
    }
}
