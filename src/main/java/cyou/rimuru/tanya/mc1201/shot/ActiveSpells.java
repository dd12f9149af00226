/*
 * Keeps every in-flight spell shot in a static registry and ticks them in order once per server
 * tick. A shot whose tick returns true or throws is cancelled and removed; a failing cancel is
 * logged and the shot is still removed. Shots registered while ticking run go to a pending list
 * and join the active list only after the pass, which keeps the active list's iterator valid.
 * Lookups by skill and caster search active before pending.
 */
package cyou.rimuru.tanya.mc1201.shot;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.tanya.mc1201.TanyaDemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Server-side registry of in-flight spell shots, ticked once per server tick.
 * A shot whose tick returns true, or throws, is ended and removed.
 */
public final class ActiveSpells {

    private static final List<SpellShot> active = new ArrayList<>();
    private static final List<SpellShot> pending = new ArrayList<>();
    private static boolean ticking;

    private ActiveSpells() {
    }

    /** Ends every running shot and empties the registry. */
    public static void clearAll() {
        // Pending shots were never ticked and are dropped without a cancel call.
        // A failing cancel is logged, as in tickAll, so the later shots still end.
        for (SpellShot shot : active) {
            try {
                shot.cancel();
            } catch (RuntimeException e) {
                TanyaDemo.LOGGER.error("Spell {} failed to end", shot.skill.id(), e);
            }
        }
        active.clear();
        pending.clear();
    }

    public static void tickAll(MinecraftServer server) {
        ticking = true; // shots registered while ticking are deferred
        // While this loop runs, register sends new shots to pending, because adding to active
        // would break this iterator.
        Iterator<SpellShot> iterator = active.iterator();
        while (iterator.hasNext()) {
            SpellShot shot = iterator.next();
            boolean ended;
            try {
                ended = shot.tick();
            } catch (RuntimeException e) {
                TanyaDemo.LOGGER.error("Spell {} failed", shot.skill.id(), e);
                ended = true; // a broken shot must not jam the registry
            }
            if (ended) {
                try {
                    shot.cancel();
                } catch (RuntimeException e) {
                    TanyaDemo.LOGGER.error("Spell {} failed to end", shot.skill.id(), e);
                }
                iterator.remove();
            }
        }
        ticking = false;
        // Deferred shots are appended after the pass, so they first tick on the next server tick.
        active.addAll(pending);
        pending.clear();
    }

    public static void launch(SpellShot shot) {
        register(shot);
        // Registers before sending, and the payload is sent to players around the shot's anchor
        // within at least ShotBroadcast's minimum radius.
        ShotBroadcast.broadcast(shot.level, shot.anchor, shot.getRange(),
                shot.createPacket());
    }

    /** Register without broadcasting (shots broadcasting their own spawn). */
    public static void register(SpellShot shot) {
        if (ticking) {
            pending.add(shot);
        } else {
            active.add(shot);
        }
    }

    public static boolean isActive(Skill skill, UUID casterId) {
        return find(skill, casterId) != null;
    }

    /** The caster's first shot of this skill, or null. */
    public static SpellShot find(Skill skill, UUID casterId) {
        // Searching active before pending makes an already running shot win over one registered
        // during this tick.
        for (List<SpellShot> list : List.of(active, pending)) {
            for (SpellShot shot : list) {
                if (shot.skill == skill && shot.casterId.equals(casterId)) {
                    return shot;
                }
            }
        }
        return null;
    }

    /** The caster's newest shot of this skill, or null. */
    public static SpellShot findLast(Skill skill, UUID casterId) {
        SpellShot found = null;
        // The last match wins, and pending is scanned after active, so a shot deferred this tick
        // counts as newest.
        for (List<SpellShot> list : List.of(active, pending)) {
            for (SpellShot shot : list) {
                if (shot.skill == skill && shot.casterId.equals(casterId)) {
                    found = shot;
                }
            }
        }
        return found;
    }

    /** Copy of the running shots. */
    public static List<SpellShot> snapshot() {
        // List.copyOf gives an unmodifiable copy, so later registry changes do not show through
        // it.
        return List.copyOf(active);
    }
}
