/*
 * Base of the registry's spells. tick runs the spell clock: every whole clock tick up to the current
 * clock is passed to onTick (starting at 0), then the clock advances by getTickRate; the spell is
 * finished once tick ShotMath.LIFETIME_TICKS (420, the lifetime) has run. The client effect runs
 * the same clock, so both stay in step.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public abstract class Spell {

    public final Skill skill;
    /** The caster's UUID. */
    public final UUID ownerId;
    public final class_3218 world;
    public final class_243 casterPos;
    public final class_243 target;
    /** May be null. */
    public final class_3222 caster;
    public final long seed;
    public final Tuning tuning;

    /** The spell clock in ticks; advances by getTickRate per server tick. */
    private double elapsed;
    /** The next whole clock tick to pass to onTick. */
    private int age;

    protected Spell(Skill skill, class_3222 player, class_243 casterPos, class_243 target, long seed, Tuning tuning) {
        this.skill = skill;
        this.ownerId = player.method_5667();
        this.world = player.method_51469();
        this.casterPos = casterPos;
        this.target = target;
        this.caster = player;
        this.seed = seed;
        this.tuning = tuning;
    }

    /** One server tick; true once the spell is finished. */
    boolean tick() {
        int stop = (int) Math.floor(elapsed + 1.0E-6);
        while (age <= stop && age <= ShotMath.LIFETIME_TICKS) {
            onTick(age);
            age++;
        }
        elapsed += getTickRate();
        return age > ShotMath.LIFETIME_TICKS;
    }

    protected abstract void onTick(int tickCount);

    /** Clock ticks per server tick. */
    protected double getTickRate() {
        return 1.0;
    }

    /** The spell clock, in (fractional) ticks. */
    protected double clock() {
        return elapsed;
    }

    /** Called when the spell finishes, throws or is cleared. */
    protected void onCancel() {
    }

    public abstract class_8710 createPacket();

    public abstract double getRange();
}
