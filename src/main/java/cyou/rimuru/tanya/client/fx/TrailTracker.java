/*
 * Keeps a per-player afterimage record for players carrying the sprint-boost attribute modifier,
 * and adjusts the local player's vertical velocity while a boost modifier is present.
 * collectGhosts runs once per rendered frame. It measures elapsed real time, creates or refreshes
 * a ghost for each sprint-boosted player, starts the fade once the boost is gone, and drops ghosts
 * that have finished fading or whose player left the level. The ghost map, the frame clock and the
 * dive counter are static and shared across calls, and reset() restores all three.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.tanya.magic.BoostModifiers;
import cyou.rimuru.tanya.shot.ShotMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1324;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Tracks fading afterimages for boosted players.
 * A sprint boost keeps a player's ghost alive; once it ends the ghost fades out,
 * more slowly while a jump boost is still active. Also steers the local player's
 * vertical motion while boosted.
 */
public final class TrailTracker {
    private TrailTracker() {}

    /**
     * Per-player afterimage state. fadeIn and fadeInSpeed ramp from 0 to 1 while the player is
     * boosted, and fadeOut ramps to 1 once fading is set, taking fadeDuration seconds.
     */
    static final class Ghost {
        class_243 position = class_243.field_1353;
        float scale = 1.3F;
        boolean visible;
        float fadeIn;
        float fadeInSpeed;
        float fadeOut;
        boolean fading;
        float fadeDuration = 1F;
    }

    /**
     * Keyed by entity id. An entry exists only for a player who was sprint-boosted on some frame
     * and has neither finished fading nor left the level.
     */
    private static final Map<Integer, Ghost> ghosts = new HashMap<>();
    /**
     * Wall-clock value from the previous collectGhosts call. -1 means there was no previous frame,
     * so the next frame's step is zero.
     */
    private static long lastTime = -1L;
    /**
     * Counts consecutive applyDive calls spent jump-boosted without sprint boost, and drives the
     * descent ramp.
     */
    private static int fallTicks;

    private static final double DESCENT_SPEED = 0.15D;
    private static final float MAX_TICKS = 25F;

    public static boolean isSprintBoosted(class_1657 player) {
        return hasAttributeModifier(player, BoostModifiers.SPRINT_BOOST);
    }

    public static boolean isJumpBoosted(class_1657 player) {
        return hasAttributeModifier(player, BoostModifiers.JUMP_BOOST);
    }

    /**
     * Both boost checks look for a modifier id on the same attribute instance, so a player without
     * that attribute counts as not boosted.
     */
    private static boolean hasAttributeModifier(class_1657 player, class_2960 modifierId) {
        class_1324 instance = player.method_5996(class_5134.field_49078);
        return instance != null && instance.method_6196(modifierId);
    }

    /**
     * Sprint boost wins over jump boost when both modifiers are present. Does nothing when there
     * is no local player or when the client's method_1493 check is true.
     */
    public static void applyDive(class_310 mc) {
        class_746 player = mc.field_1724;
        if (player == null || mc.method_1493()) {
            return;
        }
        class_243 velocity = player.method_18798();
        if (isSprintBoosted(player)) {
            fallTicks = 0;
            // Each call keeps 60% of the vertical speed, so motion up or down damps geometrically:
            // 0.5 becomes 0.3, then 0.18.
            player.method_18800(velocity.field_1352, velocity.field_1351 * 0.6D, velocity.field_1350);
        } else if (isJumpBoosted(player)) {
            fallTicks++;
            // Vertical speed eases towards a slow descent that ramps up over MAX_TICKS ticks.
            double target = -DESCENT_SPEED * Math.min(1F, fallTicks / MAX_TICKS);
            // Moves 35% of the way to the target on each call. For example, fallTicks 5 gives a
            // target of -0.03, and a vertical speed of 0.2 becomes 0.2 + (-0.23 × 0.35) ≈ 0.12.
            // From 25 calls on, the target stays at -0.15.
            player.method_18800(velocity.field_1352, velocity.field_1351 + (target - velocity.field_1351) * 0.35D,
                    velocity.field_1350);
        } else {
            fallTicks = 0;
        }
    }

    /**
     * Returns true while any ghost exists, including ones still fading, before it checks players
     * for the sprint modifier.
     */
    public static boolean isAnyoneBoosted(class_310 mc) {
        if (!ghosts.isEmpty()) {
            return true;
        }
        class_638 level = mc.field_1687;
        if (level == null) {
            return false;
        }
        for (class_742 player : level.method_18456()) {
            if (isSprintBoosted(player)) {
                return true;
            }
        }
        return false;
    }

    static List<Ghost> collectGhosts(FrameContext frame) {
        long now = class_156.method_658();
        // Elapsed milliseconds are converted to seconds and clamped to 0–0.1, so neither a stall
        // nor the first frame advances fades by more than a tenth of a second.
        float dt = lastTime < 0L ? 0F : class_3532.method_15363((now - lastTime) / 1000.0F, 0F, 0.1F);
        lastTime = now;

        class_638 level = frame.client().field_1687;
        if (level == null) {
            ghosts.clear();
            return new ArrayList<>();
        }

        Set<Integer> seen = new HashSet<>();
        for (class_742 player : level.method_18456()) {
            seen.add(player.method_5628());
            Ghost ghost = ghosts.get(player.method_5628());
            if (isSprintBoosted(player)) {
                // A fading ghost is replaced rather than revived, so a renewed boost restarts
                // fade-in from zero.
                if (ghost == null || ghost.fading) {
                    ghost = new Ghost();
                    ghosts.put(player.method_5628(), ghost);
                }
                ghost.position = player.method_30950(frame.partialTick());
                applyShotState(ghost, player, frame.partialTick());
                // fadeIn reaches 1 after 0.15 s of boosted frames and fadeInSpeed after 0.35 s.
                // With dt 0.05, fadeIn goes 0 → 0.33 → 0.67 → 1.
                ghost.fadeIn = Math.min(1F, ghost.fadeIn + dt / 0.15F);
                ghost.fadeInSpeed = Math.min(1F, ghost.fadeInSpeed + dt / 0.35F);
            } else if (ghost != null && !ghost.fading) {
                ghost.fading = true;
                // The fade-out takes 1.2 s if the player still has jump
                // boost, otherwise 0.3 s.
                ghost.fadeDuration = isJumpBoosted(player) ? 1.2F : 0.3F;
            }
        }

        List<Ghost> result = new ArrayList<>();
        Iterator<Map.Entry<Integer, Ghost>> iterator = ghosts.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            Ghost ghost = entry.getValue();
            if (ghost.fading) {
                ghost.fadeOut = Math.min(1F, ghost.fadeOut + dt / ghost.fadeDuration);
            }
            // A ghost whose player is no longer in the level's player list is dropped at once,
            // without fading.
            if (!seen.contains(entry.getKey()) || ghost.fadeOut >= 1F) {
                iterator.remove();
                continue;
            }
            result.add(ghost);
        }
        return result;
    }

    /**
     * Scale grows from 1.3 to 1.9 with charge (a charge of 0.5 gives 1.6), and visible follows the
     * full-charge flag. A player who is neither charging nor the shooter of an active cast keeps
     * the ghost's previous values.
     */
    private static void applyShotState(Ghost ghost, class_1657 player, float partialTick) {
        float charge;
        boolean full;
        if (ChargeState.isCharging(player)) {
            // Charge ticks are truncated to whole ticks before ShotMath evaluates them.
            int useTicks = (int) ChargeState.getChargeTicks(player, partialTick);
            charge = ShotMath.chargeFraction(useTicks);
            full = ShotMath.isFullyCharged(useTicks);
        } else {
            CastEffect effect = FxManager.findByEntity(player.method_5628());
            if (effect == null) {
                return;
            }
            charge = effect.shot.charge();
            full = effect.charged;
        }
        ghost.scale = 1.3F + (0.6F * charge);
        ghost.visible = full;
    }

    /**
     * Clearing lastTime makes the next collectGhosts use a zero step instead of the gap since the
     * last frame.
     */
    public static void reset() {
        ghosts.clear();
        lastTime = -1L;
        fallTicks = 0;
    }
}
