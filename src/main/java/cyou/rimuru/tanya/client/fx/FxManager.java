/*
 * Owns the static list of active casts and drives it from two entry points. tick runs once per
 * game tick; it advances and expires casts and decays the impact flash. render runs once per
 * frame. It records camera state, budgets particle simulation, gathers post passes and screen
 * parameters from overlays and in-range casts, and hands them to the post renderer. capture must
 * run before render so the view and projection matrices are current. The camera position and
 * partial tick that render stores feed the projection helpers, applyShake and hasHoldingEffect
 * when they are called afterwards. A change of client world clears every cast.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.client.render.ScreenFx;
import cyou.rimuru.tanya.net.ShotPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Client-side coordinator for casting effects. Keeps the active casts, drives their particle
 * simulation, collects post-processing passes for the full-screen renderer, runs the impact
 * screen shake and exposes world-to-screen projection helpers.
 */
public final class FxManager {
    /**
     * play evicts the oldest casts so that at most this many are alive at once.
     */
    private static final int MAX_ACTIVE = 8;
    /** Default per-frame particle simulation budget. */
    private static final long SHORT_DURATION_NANOS = 2_000_000L;
    /** Larger budget once a cast with a simulating particle queue is 12 ticks in. */
    private static final long LONG_DURATION_NANOS = 6_000_000L;

    private static final List<CastEffect> effects = new ArrayList<>();

    private static final PostFxRenderer renderer = new PostFxRenderer("tanya_demo");
    private static final ScreenFx screenFx = new ScreenFx();
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f viewProjection = new Matrix4f();
    private static class_243 cameraPos = class_243.field_1353;
    /**
     * The world the current casts belong to, compared by identity in switchWorld.
     */
    private static class_638 world;
    /**
     * Impact intensity in 0–1. addImpact raises it and each game tick lowers it by 0.035, so a
     * full flash dies out in about 29 ticks.
     */
    private static float flashStrength;
    /** Last frame's resolved shake, retained so applyShake can read the pass values. */
    private static float lastShake;
    /**
     * Partial tick from the most recent render call, used by query methods that have no frame of
     * their own.
     */
    private static float partialTick;

    private FxManager() {
    }

    /**
     * Clearing for a world change happens before eviction, so a cast from the previous world never
     * counts toward the cap.
     */
    public static void play(ShotPacket event) {
        switchWorld(class_310.method_1551().field_1687);
        while (effects.size() >= MAX_ACTIVE) {
            // New casts are appended, so the oldest sits at index 0. Each evicted cast is
            // released.
            effects.remove(0).release();
        }
        CastEffect effect = new CastEffect(event);
        effects.add(effect);
        effect.startCinematic();
    }

    public static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        // With no world, everything is released and world is set to null, so the next world is
        // adopted without a second clear.
        if (level == null) {
            clear();
            world = null;
            return;
        }
        switchWorld(level);
        Iterator<CastEffect> iterator = effects.iterator();
        while (iterator.hasNext()) {
            CastEffect effect = iterator.next();
            effect.tick(mc, level);
            if (effect.isExpired()) {
                // The cast is removed through the iterator before release so the loop stays valid.
                iterator.remove();
                effect.release();
            }
        }
        OverlayFx.tick(mc);
        // Impact screen shake decays once per game tick.
        flashStrength = Math.max(0.0F, flashStrength - 0.035F);
    }

    private static void switchWorld(class_638 level) {
        if (level != world) {
            if (world != null) {
                // Clears only when a previous world is being replaced. The first world seen is
                // adopted with nothing to release.
                clear();
            }
            world = level;
        }
    }

    public static void clear() {
        CutsceneDirector.clear();
        // Releases every cast from a copy of the list, then empties the list itself.
        List.copyOf(effects).forEach(CastEffect::release);
        effects.clear();
        OverlayFx.clear();
        ScreenProjector.clear();
        flashStrength = 0.0F;
        lastShake = 0.0F;
    }

    public static boolean hasEffects() {
        return !effects.isEmpty();
    }

    public static CastEffect latestEffect() {
        return effects.isEmpty() ? null : effects.get(effects.size() - 1);
    }

    public static CastEffect findByEntity(int entityId) {
        // Searches newest first, so when a shooter has several active casts the latest one wins.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i).shot.casterId() == entityId) {
                return effects.get(i);
            }
        }
        return null;
    }

    public static boolean hasHoldingEffect() {
        for (CastEffect effect : effects) {
            // Uses the partial tick stored by the last render call.
            if (effect.isInWindup(partialTick)) {
                return true;
            }
        }
        return false;
    }

    /** True while a local effect's charge is still in its opening range. */
    public static boolean hasVisibleFlash() {
        for (CastEffect effect : effects) {
            float charge = effect.getCharge(partialTick);
            // Only casts marked local count. For example, a charge of 0.1 counts and 0.2 does not.
            if (effect.local && charge >= 0.0F && charge < 0.195F) {
                return true;
            }
        }
        return false;
    }

    public static void addImpact(class_243 position, float strength, double range) {
        // Falloff is linear with camera distance. Strength 0.8 at 10 blocks with range 40 adds 0.8
        // × 0.75 = 0.6, and an impact beyond range adds nothing. The sum is capped at 1.
        float falloff = (float) class_3532.method_15350(1.0D - cameraPos.method_1022(position) / range, 0.0D, 1.0D);
        flashStrength = Math.min(1.0F, flashStrength + (strength * falloff));
    }

    public static void capture(Matrix4f viewMatrix, Matrix4f projectionMatrix) {
        // Values are copied into owned matrices, so later changes to the caller's matrices do not
        // affect this frame. The call also advances ScreenProjector's frame counter.
        view.set(viewMatrix);
        projection.set(projectionMatrix);
        ScreenProjector.updateProjection(projectionMatrix);
    }

    public static void render(class_4184 camera, float tickDelta) {
        class_310 mc = class_310.method_1551();
        // Camera state is stored before the early return, so toScreen and applyShake stay current
        // even on idle frames.
        cameraPos = camera.method_71156();
        partialTick = tickDelta;
        // Combined as projection.mul(view) and reused by toScreen, toNormalizedScreen and
        // getViewProjection.
        viewProjection.set(projection).mul(view);

        if (effects.isEmpty() && !OverlayFx.isActive() && flashStrength <= 0.0F
            && !CutsceneDirector.active()) {
            // Zeroing lastShake stops applyShake from replaying the previous frame's pass shake.
            lastShake = 0.0F;
            return;
        }
        FrameContext frame = new FrameContext(mc, tickDelta, cameraPos);
        // Particle simulation and debris rendering happen before any pass is collected.
        updateEffects(frame);
        List passes = new ArrayList<>();
        screenFx.reset();
        OverlayFx.collectPostPasses(frame, passes);
        OverlayFx.applyScreenFx(screenFx);
        List<CastEffect> activeEffects = new ArrayList<>();
        for (CastEffect effect : effects) {
            // A cast whose target is farther from the camera than its reach contributes no screen
            // parameters, no bloom and no passes.
            if (effect.getTarget().method_1022(cameraPos) > effect.getReach()) {
                continue;
            }
            effect.applyScreenFx(frame, screenFx);
            ShockwaveFx.applyBloom(effect, frame, screenFx);
            activeEffects.add(effect);
        }
        List<CastEffect> passEffects = new ArrayList<>(activeEffects);
        // Sorted by descending squared distance of groundPoint, so the farthest cast's passes are
        // added first.
        passEffects.sort(Comparator.comparingDouble(effect -> -effect.groundPoint.method_1025(cameraPos)));
        for (CastEffect effect : passEffects) {
            effect.collectPostPasses(frame, passes);
        }

        // Wave passes and most screen effects are suppressed while any effect is in its windup.
        boolean holding = hasHoldingEffect();
        // The reset below leaves shake untouched and forces synthetic to full rather than zeroing
        // it.
        if (!holding) {
            ShockwaveFx.addWavePasses(activeEffects, frame, passes);
        }
        if (holding) {
            screenFx.bloom = 0.0F;
            screenFx.synthetic = 1.0F;
            screenFx.desaturate = 0.0F;
            screenFx.vignette = 0.0F;
            screenFx.grain = 0.0F;
            screenFx.zoomBlur = 0.0F;
            screenFx.impact = 0.0F;
            screenFx.contrast = 0.0F;
            screenFx.flash = 0.0F;
            screenFx.aberration = 0.0F;
        }

        // Stored before the flash is mixed in, because applyShake adds its own flash term.
        lastShake = screenFx.shake;
        // Impact flash feeds the managed shake.
        screenFx.shake = Math.min(1.0F, screenFx.shake * 0.4F + flashStrength * flashStrength * 0.35F);
        // Nothing is drawn when no pass was collected and every screen parameter is at rest.
        if (passes.isEmpty() && screenFx.idle()) {
            return;
        }

        // Day time wrapped to one day plus the partial tick, divided by 20 ticks per second, gives
        // a shader clock in 0–1200 s. With no world the clock is near zero.
        long dayTime = mc.field_1687 == null ? 0L : mc.field_1687.method_75260() % 24000L;
        float clockSeconds = (dayTime + tickDelta) / 20.0F;
        renderer.render(passes, screenFx, projection, view, clockSeconds);
    }

    private static void updateEffects(FrameContext frame) {
        // The budget is 2 ms, raised to 6 ms if any cast with a still-simulating particle queue is
        // at least 12 time units in.
        long durationNanos = SHORT_DURATION_NANOS;
        for (CastEffect effect : effects) {
            var particles = effect.getParticles();
            if (particles != null && particles.isSimulating()
                && effect.getTime(frame.partialTick()) >= 12.0F) {
                durationNanos = LONG_DURATION_NANOS;
            }
        }
        long startedAt = System.nanoTime();
        // One deadline is shared by all casts. Earlier casts in the list spend it first, and a
        // later cast may get no simulation this frame.
        long deadlineNanos = startedAt + durationNanos;
        for (CastEffect effect : effects) {
            var particles = effect.getParticles();
            if (particles == null) {
                continue;
            }
            long remainingNanos = deadlineNanos - System.nanoTime();
            if (particles.isSimulating() && remainingNanos > 0L) {
                particles.simulate(remainingNanos);
            }
            // Particles are activated once the cast's progress is non-negative, whether or not
            // they simulated this frame.
            if (effect.getProgress(frame.partialTick()) >= 0.0F) {
                particles.activate();
            }
        }
        DebrisRenderer.render(effects, frame, projection, view);
    }

    public static void applyShake(class_4587 matrices, float tickDelta) {
        // Recoil and wave rotation are applied before the flash jitter and independently of it.
        applyRecoil(matrices, tickDelta);
        ShockwaveFx.applyWaveRotation(matrices, effects, cameraPos, tickDelta);
        // Flash squared plus a quarter of last frame's pass shake; flash 0.5 and shake 0.4 give
        // 0.35.
        float strength = flashStrength * flashStrength + lastShake * 0.25F;
        if (strength <= 0.0001F) {
            return;
        }
        // Real time wrapped every 100 s keeps the float seconds small enough for the sine products
        // to stay precise.
        float clockSeconds = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000F;
        // Each axis sums sines at unrelated frequencies to give irregular jitter. Peak roll is
        // 2.6°, yaw 2.2° and pitch 3°, each multiplied by strength.
        float roll = (float) (Math.sin(clockSeconds * 37.0D) * 0.6D + Math.sin(clockSeconds * 61.0D) * 0.4D)
            * 2.6F * strength;
        float yaw = (float) (Math.sin(clockSeconds * 43.0D + 1.3D) * 0.6D + Math.sin(clockSeconds * 71.0D) * 0.4D)
            * 2.2F * strength;
        float pitch = (float) Math.sin(clockSeconds * 29.0D + 0.7D) * 3.0F * strength;
        matrices.method_22907(class_7833.field_40718.rotationDegrees(pitch));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(yaw));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(roll));
    }

    private static void applyRecoil(class_4587 matrices, float tickDelta) {
        class_310 mc = class_310.method_1551();
        // Recoil applies only to the local player's own most recent cast, outside cutscenes, and
        // only when the options' perspective check returns true.
        if (mc.field_1724 == null || CutsceneDirector.active()
            || !mc.field_1690.method_31044().method_31034()) {
            return;
        }
        CastEffect effect = findByEntity(mc.field_1724.method_5628());
        if (effect == null) {
            return;
        }
        float time = effect.getTime(tickDelta);
        // The recoil curve is sampled only over the first 30 time units of the cast.
        if (time < 0.0F || time > 30.0F) {
            return;
        }
        float pitch = -2.5F * cyou.rimuru.tanya.client.anim.RecoilCurve.sample(time);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
    }

    public static float[] toScreen(class_243 worldPos, class_332 guiGraphics) {
        class_243 relative = worldPos.method_1020(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f((float) relative.field_1352, (float) relative.field_1351,
            (float) relative.field_1350, 1.0F));
        // A w at or below 0.05 means the point is behind or too close to the camera, and callers
        // get null.
        if (clip.w <= 0.05F) {
            return null;
        }
        float x = (clip.x / clip.w * 0.5F + 0.5F) * guiGraphics.method_51421();
        // Y is flipped because GUI coordinates grow downward. A clip x/w of 0.2 maps to 0.6 of the
        // GUI width.
        float y = (1.0F - (clip.y / clip.w * 0.5F + 0.5F)) * guiGraphics.method_51443();
        return new float[]{x, y};
    }

    public static float[] toNormalizedScreen(class_243 worldPos) {
        class_243 relative = worldPos.method_1020(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f((float) relative.field_1352, (float) relative.field_1351,
            (float) relative.field_1350, 1.0F));
        // Unlike toScreen, a point that cannot be projected falls back to the centre, results are
        // clamped to 0–1, and y is not flipped.
        if (clip.w <= 0.05F) {
            return new float[]{0.5F, 0.5F};
        }
        return new float[]{
            class_3532.method_15363(clip.x / clip.w * 0.5F + 0.5F, 0.0F, 1.0F),
            class_3532.method_15363(clip.y / clip.w * 0.5F + 0.5F, 0.0F, 1.0F)
        };
    }

    public static class_243 getCameraPos() {
        return cameraPos;
    }

    public static Matrix4f getViewMatrix() {
        return view;
    }

    static Matrix4f getViewProjection() {
        // Returns the combined view-projection matrix from the last render, not the raw
        // projection.
        return viewProjection;
    }

    /** Warms up the shader with the given id; the debris shader is handled by its renderer. */
    public static boolean isShaderWarm(String id) {
        return "tanya_debris".equals(id)
            ? DebrisRenderer.warmUp() : renderer.warm(id);
    }
}
