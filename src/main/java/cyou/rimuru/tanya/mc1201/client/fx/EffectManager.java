/*
 * Keeps a bounded, oldest-first list of spell effects and drives them from two entry points. tick
 * advances and retires effects once per client tick and drains camera trauma. render rebuilds the
 * post-processing passes and screen-effect values every frame and passes them to the renderer.
 * setMatrices must run before render, because render combines the stored matrices into the one the
 * projection helpers use. The camera position, partial tick and shake from the last render stay in
 * static fields for applyShake, addTrauma and the query methods, and a change of client level
 * resets every effect.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;
import cyou.rimuru.tanya.mc1201.client.anim.RecoilCurve;
import cyou.rimuru.tanya.mc1201.net.ShotData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Owns all visual effect state. Multiple effects can be active simultaneously
 * (multiple players casting at the same time). The manager iterates over all
 * effects each frame to emit passes and update shared post-FX state.
 *
 * <p>Pass list and {@link ScreenFx} are rebuilt every frame.
 */
public final class EffectManager {
    private EffectManager() {}

    /** Max simultaneous effects; the oldest is released first. */
    private static final int MAX_EFFECTS = 8;

    // Debris advance budget per frame: short by default, long once an active debris
    // zone belongs to an effect at least 12 ticks old.
    private static final long SHORT_WINDOW_NANOS = 2_000_000;
    private static final long LONG_WINDOW_NANOS = 6_000_000;

    /**
     * Ordered oldest first: addEffect evicts from index 0, and findByEntityId and getLatest read
     * from the end to get the newest.
     */
    private static final List<SpellFx> effects = new ArrayList<>();
    private static final PostFxRenderer postFx = new PostFxRenderer("tanya_demo");
    private static final ScreenFx screenFx = new ScreenFx();

    private static final Matrix4f viewMatrix = new Matrix4f();
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static final Matrix4f viewProjection = new Matrix4f();
    /**
     * Updated only in render, so addTrauma and the projection helpers use the camera position of
     * the last rendered frame.
     */
    private static Vec3 cameraPos = Vec3.f_82478_;
    /**
     * The level the current effects belong to; compared by identity in updateLevel.
     */
    private static ClientLevel level;
    /** Decaying camera trauma: impacts add to it, it drains every tick. Squared on application. */
    private static float trauma;
    /** Screen shake of the last frame before it was damped. */
    private static float lastShake;
    /** Last frame's partial tick, for code paths outside {@link #render}. */
    private static float partialTick;

    public static void addEffect(ShotData data) {
        Minecraft mc = Minecraft.m_91087_();
        updateLevel(mc.f_91073_);

        // Eviction happens before the add, so the list never holds more than MAX_EFFECTS; adding a
        // ninth effect releases the oldest first.
        while (effects.size() >= MAX_EFFECTS) {
            effects.remove(0).release();
        }
        SpellFx spell = new SpellFx(data);
        effects.add(spell);
        spell.startCutscene();
    }

    public static void tick(Minecraft mc) {
        ClientLevel current = mc.f_91073_;
        if (current == null) {
            reset();
            // Clearing level after reset means the next non-null level is adopted without a second
            // reset in updateLevel.
            level = null;
            return;
        }

        updateLevel(current);
        for (var it = effects.iterator(); it.hasNext(); ) {
            SpellFx spell = it.next();
            spell.advance(mc, current);
            if (spell.isFinished()) {
                // Each finished effect is removed through the iterator and then released in the
                // same tick it finishes.
                it.remove();
                spell.release();
            }
        }
        ActiveFx.tick(mc);
        // Trauma drains every tick.
        trauma = Math.max(0f, trauma - 0.035f);
    }

    private static void updateLevel(ClientLevel current) {
        if (current != level) {
            if (level != null) {
                // The first level ever seen is simply adopted; only a switch away from a known
                // level clears effects.
                reset();
            }
            level = current;
        }
    }

    public static void reset() {
        // Cutscenes end together with the effects.
        CutsceneDirector.clear();
        // Releases every effect by walking a snapshot of the list, then clears the list.
        for (SpellFx spell : List.copyOf(effects)) {
            spell.release();
        }
        effects.clear();
        ActiveFx.reset();
        AimTracker.clearTracks();
        // Shake state is zeroed, while the camera position, partial tick and matrices keep their
        // last values until the next render.
        trauma = 0f;
        lastShake = 0f;
    }

    public static boolean hasEffects() {
        return !effects.isEmpty();
    }

    public static SpellFx getLatest() {
        return effects.isEmpty() ? null : effects.get(effects.size() - 1);
    }

    /** The most recent effect cast by the given entity, or {@code null}. */
    public static SpellFx findByEntityId(int entityId) {
        // Scans newest to oldest, so a caster with several live effects gets the latest one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (effects.get(i).shot.entityId() == entityId) {
                return effects.get(i);
            }
        }
        return null;
    }

    public static boolean isScreenEffectActive() {
        for (SpellFx spell : effects) {
            // Uses the partial tick stored by the last render, which is 0 before any frame has
            // rendered.
            if (spell.isInStrikeWindow(partialTick)) {
                return true;
            }
        }
        return false;
    }

    /** Whether any effect with an opening is in the first part of it. */
    public static boolean isInOpening() {
        for (SpellFx spell : effects) {
            float progress = spell.getCurveAt(partialTick);
            if (spell.isLocal && progress >= 0f && progress < 0.195f) {
                return true;
            }
        }
        return false;
    }

    /** Adds camera trauma, scaled down linearly with the distance from the camera up to {@code maxRange}. */
    public static void addTrauma(Vec3 at, float amount, double maxRange) {
        // Example: with maxRange 20 and distance 5, proximity is 0.75, so an amount of 0.4 adds
        // 0.3; at or beyond maxRange nothing is added, and the total is capped at 1.
        float proximity = (float) Mth.m_14008_(1.0 - cameraPos.m_82554_(at) / maxRange, 0.0, 1.0);
        trauma = Math.min(1f, trauma + amount * proximity);
    }

    /** Stores this frame's view and projection matrices. */
    public static void setMatrices(Matrix4f view, Matrix4f projection) {
        // The values are copied into the static matrices, so later changes to the caller's
        // matrices do not affect them.
        viewMatrix.set(view);
        projectionMatrix.set(projection);
        AimTracker.updateProjection(projection);
    }

    public static void render(Camera camera, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        cameraPos = camera.m_90583_();
        EffectManager.partialTick = partialTick;
        // Built from the matrices last stored by setMatrices, and used by projectToScreen,
        // projectToScreenClamped and getViewProjection.
        viewProjection.set(projectionMatrix).mul(viewMatrix);

        if (effects.isEmpty() && !ActiveFx.isActive() && trauma <= 0f && !CutsceneDirector.active()) {
            // Zeroing lastShake on the idle path stops applyShake from reusing a stale value.
            lastShake = 0f;
            return;
        }

        FrameContext ctx = new FrameContext(mc, partialTick, cameraPos);
        // Debris is advanced and drawn here for every effect, before the draw-radius filter below.
        updateEffects(ctx);

        // Rebuild passes and ScreenFx every frame.
        List passes = new ArrayList<>();
        screenFx.reset();

        // Global effects are collected even with no spell active.
        ActiveFx.collect(ctx, passes);
        ActiveFx.applyTo(screenFx);

        // Effects past their draw radius neither stack bloom nor emit wave passes.
        List<SpellFx> visible = new ArrayList<>();
        for (SpellFx spell : effects) {
            // Visibility is measured from the target, while the sort below uses the epicenter.
            if (spell.getTarget().m_82554_(cameraPos) > spell.getMaxDistance()) {
                continue;
            }
            spell.applyScreenFx(ctx, screenFx);
            ShockWaveFx.applyBloom(spell, ctx, screenFx);
            visible.add(spell);
        }

        // Emit far-first so nearer effects composite over them.
        List<SpellFx> ordered = new ArrayList<>(visible);
        // Negated squared distance sorts in descending order, so the farthest effect comes first;
        // squaring keeps the order and avoids a square root.
        ordered.sort(Comparator.comparingDouble((SpellFx s) -> -s.epicenter.m_82557_(cameraPos)));
        for (SpellFx spell : ordered) {
            spell.collectPasses(ctx, passes);
        }
        boolean strikeActive = isScreenEffectActive();

        // Wave passes are skipped while a strike is on screen.
        if (!strikeActive) {
            ShockWaveFx.emitWavePasses(visible, ctx, passes);
        }

        // During a strike the regular screen effects are switched off.
        if (strikeActive) {
            screenFx.bloom = 0f;
            screenFx.synthetic = 1f;
            screenFx.desaturate = 0f;
            screenFx.vignette = 0f;
            screenFx.grain = 0f;
            screenFx.zoomBlur = 0f;
            screenFx.impact = 0f;
            screenFx.contrast = 0f;
            screenFx.flash = 0f;
            screenFx.aberration = 0f;
        }
        // Keep the raw shake, then damp it and add the squared trauma.
        lastShake = screenFx.shake;
        // Example: a raw shake of 0.5 with trauma 0.6 gives 0.5 * 0.4 + 0.36 * 0.35 = 0.326, and
        // lastShake keeps the 0.5 for applyShake.
        screenFx.shake = Math.min(1f, screenFx.shake * 0.4f + trauma * trauma * 0.35f);

        if (passes.isEmpty() && screenFx.idle()) {
            return;
        }

        // Day time is wrapped to 0..23999 ticks and divided by 20 to give seconds, so the shader
        // time runs from 0 to 1200 before wrapping; tick 6000 gives 300.
        long dayTime = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() % 24000;
        postFx.render(passes, screenFx, projectionMatrix, viewMatrix, (dayTime + partialTick) / 20f);
    }

    private static void updateEffects(FrameContext ctx) {
        // The long budget applies to the whole frame as soon as any one effect qualifies.
        long budget = SHORT_WINDOW_NANOS;
        for (SpellFx spell : effects) {
            DebrisZone zone = spell.getGround();
            if (zone != null && zone.isActive() && spell.getAge(ctx.partialTick()) >= 12) {
                budget = LONG_WINDOW_NANOS;
            }
        }

        // Advance each debris zone within one shared deadline.
        long deadline = System.nanoTime() + budget;
        for (SpellFx spell : effects) {
            DebrisZone zone = spell.getGround();
            if (zone == null) {
                continue;
            }
            // Each zone gets whatever is left until the shared deadline.
            long remaining = deadline - System.nanoTime();
            // Example: with a 2 ms budget, a first zone that uses 1.5 ms leaves 0.5 ms for the
            // next; once the deadline passes, the remaining zones skip advancing but can still
            // refresh.
            if (zone.isActive() && remaining > 0) {
                zone.advance(remaining);
            }
            // The refresh depends only on intensity, so it also happens for inactive zones and
            // zones that ran out of time.
            if (spell.getPhase(ctx.partialTick()) >= 0) {
                zone.refresh();
            }
        }

        DebrisRenderer.drawDebris(effects, ctx, projectionMatrix, viewMatrix);
    }

    /** Applies the caster's tilt, the shockwave tilt and the trauma shake to the pose stack. */
    public static void applyShake(PoseStack poseStack, float partialTick) {
        applyTilt(poseStack, partialTick);
        ShockWaveFx.applyTilt(poseStack, effects, cameraPos, partialTick);
        // Example: trauma 0.5 and lastShake 0.4 give 0.25 + 0.1 = 0.35, which scales the peak yaw
        // to 2.6 * 0.35 ≈ 0.91 degrees.
        float s = trauma * trauma + lastShake * 0.25f;
        if (s <= 0.0001f) {
            return;
        }

        // Summed sines per axis. Note: dependent on real time, not ticks.
        float t = (System.nanoTime() % 100_000_000_000L) / 1_000_000_000.0f;

        float ampYaw = (float) (Math.sin(t * 37.0) * 0.6 + Math.sin(t * 61.0) * 0.4);
        float ampPitch = (float) (Math.sin(t * 43.0 + 1.3) * 0.6 + Math.sin(t * 71.0) * 0.4);
        float ampRoll = (float) Math.sin(t * 29.0 + 0.7);

        float yawDegrees = ampYaw * 2.6f * s;
        float pitchDegrees = ampPitch * 2.2f * s;
        float rollDegrees = ampRoll * 3.0f * s;

        // Rotations are applied as roll, then pitch, then yaw, each at most its factor times s
        // degrees because every amplitude stays within -1..1.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rollDegrees));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitchDegrees));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yawDegrees));
    }

    /** First-person view of your own cast: a pitch tilt. */
    private static void applyTilt(PoseStack poseStack, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || CutsceneDirector.active()) {
            return;
        }
        // Only in first person.
        if (!mc.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        SpellFx spell = findByEntityId(mc.f_91074_.m_19879_());
        if (spell == null) {
            return;
        }
        float age = spell.getAge(partialTick);
        // The tilt runs only for effect ages 0 to 30 ticks.
        if (age < 0 || age > 30) {
            return;
        }
        // Nose down: negative X pitch following the recoil curve for the first 30 ticks.
        float curve = RecoilCurve.sample(age);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-2.5f * curve));
    }

    /**
     * Projects a world position to screen-space pixel coordinates using the current
     * view/projection/GUI size.
     *
     * @return {@code [screenX, screenY]} or {@code null} if behind camera (clip W ≤ 0.05)
     */
    public static float[] projectToScreen(Vec3 worldPos, GuiGraphics graphics) {
        Vec3 rel = worldPos.m_82546_(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f(
                (float) rel.f_82479_,
                (float) rel.f_82480_,
                (float) rel.f_82481_,
                1f
        ));
        // Points at or behind the near side of the camera would divide by a tiny or negative w, so
        // they give no result.
        if (clip.w <= 0.05f) return null;

        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;

        // NDC -1..1 maps to 0..width pixels, and Y is flipped because screen Y grows downward; NDC
        // (0, 0) lands at the centre, and off-screen points give pixel values outside the screen.
        float sx = (ndcX * 0.5f + 0.5f) * graphics.m_280182_();
        float sy = (1f - (ndcY * 0.5f + 0.5f)) * graphics.m_280206_();
        return new float[]{sx, sy};
    }

    public static Vec3 getCameraPos() { return cameraPos; }
    public static org.joml.Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static org.joml.Matrix4f getViewMatrix() { return viewMatrix; }

    /** Combined view-projection matrix of the current frame. */
    static org.joml.Matrix4f getViewProjection() { return viewProjection; }

    /**
     * Like {@link #projectToScreen} but clamps off-screen / behind-camera coords into
     * the [0,1]² screen range so HUD arrows can render at the edge pointing toward the target.
     *
     * @return {@code [ndcX, ndcY]} on [0,1]² — both clamped to 0/1 if out of view
     */
    public static float[] projectToScreenClamped(Vec3 worldPos) {
        Vec3 rel = worldPos.m_82546_(cameraPos);
        Vector4f clip = viewProjection.transform(new Vector4f(
                (float) rel.f_82479_,
                (float) rel.f_82480_,
                (float) rel.f_82481_,
                1f
        ));
        if (clip.w <= 0.05f) {
            // Behind camera — pin to center so the caller can rotate the arrow correctly
            return new float[]{0.5f, 0.5f};
        }
        float ndcX = clip.x / clip.w;
        float ndcY = clip.y / clip.w;
        // Unlike projectToScreen, Y is not flipped here, so 0 is the bottom edge and 1 the top.
        float screenX = ndcX * 0.5f + 0.5f;
        float screenY = ndcY * 0.5f + 0.5f;
        return new float[]{
                Mth.m_14036_(screenX, 0f, 1f),
                Mth.m_14036_(screenY, 0f, 1f)
        };
    }

    /** Warms up the named program; the debris program is handled by the debris renderer. */
    public static boolean prewarm(String programName) {
        // Only the debris program goes to the debris renderer; every other name goes to the
        // post-FX renderer.
        if ("tanya_debris".equals(programName)) {
            return DebrisRenderer.warmUp();
        }
        return postFx.warm(programName);
    }
}
