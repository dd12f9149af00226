/*
 * Keeps the live spells in a static list and advances them once per tickAll call, ending and
 * dropping each spell whose tick returns true or throws. Spells registered while that loop runs go
 * to a pending list and join the active list only after it, so the loop's iterator is not
 * disturbed by new spells; lookups search both lists.
 */
package cyou.rimuru.tanya.shot;

import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.tanya.TanyaDemo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Holds the live spells and ticks them. */
public final class SpellRegistry {

    private static final List<Spell> activeSpells = new ArrayList<>();
    private static final List<Spell> pendingSpells = new ArrayList<>();
    /**
     * True only while tickAll walks the active list; it steers addSpell to the pending list.
     */
    private static boolean ticking;

    private SpellRegistry() {}

    public static void tickAll(MinecraftServer server) {
        ticking = true;
        Iterator<Spell> it = activeSpells.iterator();
        while (it.hasNext()) {
            Spell spell = it.next();
            boolean finished;
            try {
                finished = spell.tick();
            } catch (RuntimeException e) {
                // A broken spell must not take every other spell down with it.
                TanyaDemo.LOGGER.error("Spell {} failed", spell.skill.id(), e);
                // A throwing spell counts as finished, so it is ended and removed like any other.
                finished = true;
            }
            if (finished) {
                // Let the spell clean up, then drop it.
                try {
                    // onCancel runs for every finished spell, not only cancelled ones; a failure
                    // there is logged and the spell is still removed.
                    spell.onCancel();
                } catch (RuntimeException e) {
                    TanyaDemo.LOGGER.error("Spell {} failed to end", spell.skill.id(), e);
                }
                it.remove();
            }
        }
        ticking = false;
        // Spells added during this pass start ticking on the next call.
        activeSpells.addAll(pendingSpells);
        pendingSpells.clear();
    }

    public static void clearAll() {
        // Ends active spells through onCancel; pending spells are dropped without it.
        // A failing onCancel is logged, as in tickAll, so the later spells still end.
        for (Spell spell : activeSpells) {
            try {
                spell.onCancel();
            } catch (RuntimeException e) {
                TanyaDemo.LOGGER.error("Spell {} failed to end", spell.skill.id(), e);
            }
        }
        activeSpells.clear();
        pendingSpells.clear();
    }

    /** Registers a spell and notifies nearby clients so they render it live. */
    public static void addAndBroadcast(Spell spell) {
        addSpell(spell);
        ShotBroadcast.broadcastNear(spell.world, spell.casterPos, spell.getRange(),
                spell.createPacket());
    }

    /** Registers a spell. Safe to call from within {@link #tickAll(MinecraftServer)}. */
    public static void addSpell(Spell spell) {
        if (ticking) {
            pendingSpells.add(spell);
        } else {
            activeSpells.add(spell);
        }
    }

    public static boolean isActive(Skill skill, UUID playerId) {
        return findSpell(skill, playerId) != null;
    }

    public static Spell findSpell(Skill skill, UUID playerId) {
        // Active spells are searched before pending ones, and the first match wins.
        for (List<Spell> spells : List.of(activeSpells, pendingSpells)) {
            for (Spell s : spells) {
                if (s.skill == skill && s.ownerId.equals(playerId)) return s;
            }
        }
        return null;
    }

    /** The most recently registered spell of that skill for that player. */
    public static Spell findLastSpell(Skill skill, UUID playerId) {
        Spell found = null;
        for (List<Spell> spells : List.of(activeSpells, pendingSpells)) {
            for (Spell s : spells) {
                // Keeps overwriting, so the last match wins, and pending spells, searched second,
                // beat active ones.
                if (s.skill == skill && s.ownerId.equals(playerId)) found = s;
            }
        }
        return found;
    }

    public static List<Spell> getActiveSpells() {
        // A snapshot; later registry changes do not show in it.
        return List.copyOf(activeSpells);
    }
}
