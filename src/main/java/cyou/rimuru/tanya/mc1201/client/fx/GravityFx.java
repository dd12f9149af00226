/*
 * Reads the gravity-attribute modifiers on players and uses them for two jobs: adjusting the local
 * player's vertical velocity every client tick, and keeping per-player animation states that are
 * advanced once per rendered frame. tick touches only the local player and keeps a counter that
 * ramps up the sink pull. collectStates measures real elapsed time since its previous call,
 * creates or refreshes a state for every lifted player, and fades out states whose lift has ended.
 * All of this state is static and shared, and reset clears it so the next frame starts with a zero
 * time step.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import cyou.rimuru.tanya.mc1201.magic.GravityModifiers;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;

/**
 * Client-side state for the gravity effect. The gravity modifiers live on the
 * player's entity gravity attribute; this class reads them to adjust the local
 * player's vertical motion every tick and keeps per-player animation state that
 * keeps fading after the modifier is removed.
 */
public final class GravityFx {

    /** Per-player animation state; dropped once its fade-out has completed. */
    static final class PlayerState {
        /**
         * Interpolated position, refreshed every frame while the player is lifted and left frozen
         * once the state starts leaving.
         */
        Vec3 position = Vec3.f_82478_;
        /**
         * Set in refreshState to 1.3 plus 0.6 times the cast power, so a power of 1 gives 1.9; it
         * keeps its last value when no power source is found.
         */
        float scale = 1.3f;
        boolean alternate;
        /**
         * Both progress values grow from 0 to 1 while the player is lifted, this one over
         * FADE_IN_SECONDS and fullAppearProgress over 0.35 s of real time.
         */
        float appearProgress;
        float fullAppearProgress;
        /**
         * Grows only after leaving is set; once it reaches 1 the state is removed.
         */
        float fadeProgress;
        boolean leaving;
        /**
         * Fade duration in seconds, since fadeProgress grows by deltaSeconds / fadeDuration: 1.2 when
         * the lift ends while a sink is applied, 0.3 otherwise.
         */
        float fadeDuration = 1.0f;
    }

    /** Ticks over which the sink pull ramps up to full speed. */
    private static final float HOVER_TICKS = 25;
    private static final double FADE_IN_SECONDS = 0.15;

    /**
     * Keyed by entity id; a state stays until its fade completes or the player is no longer in the
     * level.
     */
    private static final Map<Integer, PlayerState> states = new HashMap<>();
    /**
     * Wall-clock milliseconds of the previous collectStates call; -1 means there was none, which
     * gives a zero first step.
     */
    private static long lastFrameTime = -1L;
    /**
     * Counts consecutive ticks under sink alone; lift, having no modifier and reset all set it
     * back to zero.
     */
    private static int hoverTicks;

    private GravityFx() {
    }

    public static boolean hasLift(Player player) {
        return hasModifier(player, GravityModifiers.LIFT_ID);
    }

    public static boolean hasSink(Player player) {
        return hasModifier(player, GravityModifiers.SINK_ID);
    }

    /**
     * A missing gravity attribute counts as having no modifier.
     */
    private static boolean hasModifier(Player player, UUID id) {
        AttributeInstance attribute = player.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        return attribute != null && attribute.m_22111_(id) != null;
    }

    /** Client tick: adjusts the local player's vertical motion while a gravity modifier is applied. */
    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.m_91104_()) {
            return;
        }
        Vec3 movement = player.m_20184_();
        // Lift is checked before sink, so with both modifiers present only the lift damping
        // applies.
        if (hasLift(player)) {
            hoverTicks = 0;
            // Damps vertical motion while lifted.
            double fallFactor = 0.6;
            player.m_20334_(movement.f_82479_, movement.f_82480_ * fallFactor, movement.f_82481_);
        } else if (hasSink(player)) {
            hoverTicks++;
            // Eases vertical speed toward a downward pull that ramps up over HOVER_TICKS.
            double hoverSpeed = -0.15 * Math.min(1, hoverTicks / HOVER_TICKS);
            // Example: on the 5th sink tick the target is -0.15 * 5/25 = -0.03, and a player at
            // rest gets 0 + (-0.03 - 0) * 0.35 = -0.0105; from tick 25 on the target stays at
            // -0.15.
            double blend = 0.35;
            player.m_20334_(movement.f_82479_, movement.f_82480_ + (hoverSpeed - movement.f_82480_) * blend, movement.f_82481_);
        } else {
            hoverTicks = 0;
        }
    }

    /** Whether any animation state exists or any player in the level is lifted. */
    public static boolean hasLiftedPlayers(Minecraft mc) {
        // A state that is still fading out also counts, so callers keep rendering until every fade
        // has finished.
        if (!states.isEmpty()) {
            return true;
        }
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return false;
        }
        for (AbstractClientPlayer player : level.m_6907_()) {
            if (hasLift(player)) {
                return true;
            }
        }
        return false;
    }

    /** Advances the per-player animation states for this frame and returns the live ones. */
    static List<PlayerState> collectStates(FrameContext ctx) {
        long now = Util.m_137550_();
        // Clamped to 0..0.1 s, so a stall advances the animations by at most a tenth of a second;
        // a 16 ms frame adds 0.016 / 0.15 ≈ 0.107 to appearProgress, reaching 1 in about 10
        // frames.
        float deltaSeconds = lastFrameTime < 0L ? 0f : Mth.m_14036_((now - lastFrameTime) / 1000f, 0f, 0.1f);
        lastFrameTime = now;

        ClientLevel level = ctx.minecraft().f_91073_;
        if (level == null) {
            // Without a level every state is dropped at once, with no fade.
            states.clear();
            return new ArrayList<>();
        }

        Set<Integer> present = new HashSet<>();
        for (AbstractClientPlayer player : level.m_6907_()) {
            present.add(player.m_19879_());
            PlayerState state = states.get(player.m_19879_());
            if (hasLift(player)) {
                // A leaving state is replaced by a fresh one, so lifting again restarts the appear
                // animation from zero instead of reversing the fade.
                if (state == null || state.leaving) {
                    state = new PlayerState();
                    states.put(player.m_19879_(), state);
                }
                state.position = player.m_20318_(ctx.partialTick());
                refreshState(state, player, ctx.partialTick());
                state.appearProgress = Math.min(1f, state.appearProgress + deltaSeconds / (float) FADE_IN_SECONDS);
                state.fullAppearProgress = Math.min(1f, state.fullAppearProgress + deltaSeconds / 0.35f);
            } else if (state != null && !state.leaving) {
                state.leaving = true;
                // Set only on the transition to leaving; later frames just advance fadeProgress.
                state.fadeDuration = hasSink(player) ? 1.2f : 0.3f;
            }
        }

        List<PlayerState> result = new ArrayList<>();
        for (var it = states.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            PlayerState state = entry.getValue();
            if (state.leaving) {
                state.fadeProgress = Math.min(1f, state.fadeProgress + deltaSeconds / state.fadeDuration);
            }
            // Players who are no longer in the level are dropped immediately, even mid-fade;
            // removing through the iterator keeps the map edit legal during iteration.
            if (!present.contains(entry.getKey()) || state.fadeProgress >= 1f) {
                it.remove();
            } else {
                result.add(state);
            }
        }
        return result;
    }

    private static void refreshState(PlayerState state, Player player, float partialTick) {
        final float power;
        final boolean alternate;
        // Tracked players take their power from the tracked charge, truncated to whole ticks;
        // other players take it from the newest effect they cast.
        if (TrackerLookup.isCharging(player)) {
            int chargeTicks = (int) TrackerLookup.getChargeTicks(player, partialTick);
            power = SpellMath.chargeFraction(chargeTicks);
            alternate = SpellMath.isFullyCharged(chargeTicks);
        } else {
            SpellFx spell = EffectManager.findByEntityId(player.m_19879_());
            if (spell == null) {
                // With neither source, the state keeps its previous eye height and alternate flag.
                return;
            }
            power = spell.shot.power();
            alternate = spell.isEmpowered;
        }
        state.scale = 1.3f + 0.6f * power;
        state.alternate = alternate;
    }

    public static void reset() {
        states.clear();
        // -1 makes the next collectStates call use a zero time step.
        lastFrameTime = -1L;
        hoverTicks = 0;
    }
}
