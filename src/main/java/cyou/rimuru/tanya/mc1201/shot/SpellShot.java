/*
 * Base of every spell shot on the server. The shot keeps a fractional clock that advances by tickScale() each server
 * tick; tick() runs onTick for every whole clock value reached, from 0, and reports the shot over once the clock has
 * passed SpellMath.LIFETIME_TICKS. The client effect runs the same clock, so both stay in step.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public abstract class SpellShot {

    public final Skill skill;
    /** The owner player's UUID. */
    public final UUID casterId;
    public final ServerLevel level;
    /** Where the shooter stood at launch. */
    public final Vec3 anchor;
    public final ServerPlayer shooter;
    public final Tuning tuning;
    /** The shot's random seed. */
    public final long seed;

    private double elapsed;
    private int tick;

    protected SpellShot(Skill skill, ServerPlayer player, Vec3 anchor, Vec3 target, long seed, Tuning tuning) {
        this.skill = skill;
        this.casterId = player.m_20148_();
        this.level = player.m_284548_();
        this.anchor = anchor;
        this.shooter = player;
        this.tuning = tuning;
        this.seed = seed;
    }

    /** Advances the clock one server tick; true when the shot is over. */
    public boolean tick() {
        int end = (int) Math.floor(elapsed + 1.0E-6);
        while (tick <= end) {
            if (tick > SpellMath.LIFETIME_TICKS) {
                return true;
            }
            onTick(tick);
            tick++;
        }
        elapsed += tickScale();
        return tick > SpellMath.LIFETIME_TICKS;
    }

    /** Whole clock ticks run so far. */
    public int age() {
        return tick;
    }

    /** Runs once when the shot ends, however it ends. */
    protected void cancel() {
    }

    public abstract Object createPacket();

    public abstract double getRange();

    /** Clock advance per server tick. */
    protected double tickScale() {
        return 1.0;
    }

    /** The clock, fractional. */
    protected double clock() {
        return elapsed;
    }

    protected abstract void onTick(int tick);
}
