/*
 * Exercises the Forge-side shot rules by firing ExplosionFormula shots into a ForgeHost scene and
 * stepping the server tick. The cases are one wave hit per entity, mounted and sheltered entities,
 * bursts with no crater, and the short fuse of a shot launched while another holds its ticket. A
 * Probe SpellShot then checks how ActiveSpells ticks, drops, clears and adds shots. Each test
 * builds a new scene, while the static ActiveSpells is cleared after each one.
 */
package cyou.rimuru.tanya.mc1201.shot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.bulwark.Bulwark;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;
import cyou.rimuru.tanya.mc1201.rifle.RifleSkills;

import examplehost.ForgeHost;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shot rules of the Forge port, driven by the Forge server tick. */
class ShotRulesTest {

    private ForgeHost.Args args;
    private ForgeHost.Scene scene;

    @BeforeEach
    void build() {
        // The scene has a mob at 260,0, a stand at -300,0 and an item at -300,5; the tests take
        // that mob as entities.get(1).
        args = ForgeHost.Args.parse(new String[] {"--mobs", "260,0", "--stand", "-300,0", "--item", "-300,5"});
        scene = ForgeHost.build(args);
    }

    @AfterEach
    void clear() {
        ActiveSpells.clearAll();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            scene.server.m_5705_(() -> true);
        }
    }

    private ExplosionFormula fire(int held, Vec3 aim) {
        // fire registers the new shot in ActiveSpells, so the last entry of the snapshot is the
        // shot just launched.
        ExplosionFormula.fire(scene.caster, held, RifleItem.TUNING, aim, true);
        List<SpellShot> live = ActiveSpells.snapshot();
        return (ExplosionFormula) live.get(live.size() - 1);
    }

    private static String state(Mob m) {
        // Health and velocity go into one string, so a later state can be compared with an earlier
        // one in a single assertEquals.
        return m.m_21223_() + " " + m.m_20184_();
    }

    @Test
    void theWaveStrikesAnEntityOnceAndARiderMovesOnlyItsVehicle() {
        Mob far = (Mob) scene.entities.get(1);
        Mob vehicle = new Mob(scene.level, "mob", 0.6F, 1.95F, 100.0);
        Mob rider = new Mob(scene.level, "mob", 0.6F, 1.95F, 100.0);
        ForgeHost.place(scene, vehicle, 200, 40);
        ForgeHost.place(scene, rider, 200, 40);
        // Both are placed at 200, 40, and the rider is linked to the vehicle through m_20329_
        // before firing.
        rider.m_20329_(vehicle);
        fire(200, args.aim);
        String first = null;
        // 451 ticks run the shot to its end; far's state is captured at its first health drop, and
        // equality at the end shows nothing struck it again.
        for (int t = 0; t <= 450; t++) {
            ticks(1);
            if (first == null && far.m_21223_() < 100.0F) {
                first = state(far);
            }
        }
        assertTrue(ActiveSpells.snapshot().isEmpty());
        assertEquals(first, state(far));
        assertTrue(vehicle.m_21223_() < 100.0F && rider.m_21223_() < 100.0F, state(vehicle) + " / " + state(rider));
        assertTrue(vehicle.m_20184_().f_82480_ > 0.0);
        // Only the vehicle takes the push: it moves upward while the rider's velocity stays
        // exactly zero, though both lose health.
        assertEquals(Vec3.f_82478_, rider.m_20184_());
    }

    @Test
    void aShelteredEntityIsSkipped() {
        Mob far = (Mob) scene.entities.get(1);
        // A ward of radius 4 around the mob keeps it at full health and at rest for the whole
        // shot.
        Bulwark.ward(scene.level, far.m_20182_(), 4.0);
        fire(200, args.aim);
        ticks(451);
        assertTrue(ActiveSpells.snapshot().isEmpty());
        assertEquals(100.0F, far.m_21223_());
        assertEquals(Vec3.f_82478_, far.m_20184_());
    }

    @Test
    void aBurstTooHighAboveTheGroundCarvesNothing() {
        // 40 above the ground: the surface is found, but above the inner radius of 34
        ShotData found = (ShotData) fire(200, new Vec3(60, -20, 0)).createPacket();
        // a short charge aimed into the sky: no surface under the burst at all
        ShotData none = (ShotData) fire(20, new Vec3(60, 40, 0)).createPacket();
        // The packets were built right after firing; the 80 ticks give the blast time to carve,
        // and the block count below shows it did not.
        ticks(80);
        for (ShotData data : List.of(found, none)) {
            assertTrue(data.hasFlag(0x20));
            assertFalse(data.hasFlag(64));
            assertEquals(0.0F, data.blastRadius());
        }
        // -60 is the surface found for the first burst, 40 below its aim at y -20.
        assertEquals(-60, found.groundY());
        assertEquals(0, scene.level.carvedBlocks());
    }

    @Test
    void aShotLaunchedWhileAnotherHoldsATicketRunsAShortFuse() {
        ExplosionFormula first = fire(200, args.aim);
        ticks(3); // clock 2: the first shot holds its ticket
        ExplosionFormula second = fire(200, new Vec3(0, -60, 60));
        assertTrue(((ShotData) second.createPacket()).hasFlag(8));
        assertTrue(second.shortFuse);
        ticks(19);
        assertEquals(19, second.age()); // clock 18 reached on its 19th tick: full rate
        // At the quarter rate from clock 2, the first shot is still below clock 12 after 22 ticks
        // (about 2 + 20 / 4 = 7), so it keeps its ticket.
        assertTrue(first.age() < 12);
        ticks(30); // the first shot passed clock 12 and released its ticket
        // After 52 ticks in all the ticket is free again, so a new shot gets no flag 8; the first
        // shot's own packet never had it.
        assertFalse(((ShotData) fire(200, new Vec3(0, -60, -60)).createPacket()).hasFlag(8));
        assertFalse(((ShotData) first.createPacket()).hasFlag(8));
    }

    /** A shot that counts its ticks and cancels, and may throw or launch another shot. */
    private static class Probe extends SpellShot {
        /**
         * Counts the runs of cancel, so the tests can tell a shot was ended exactly once.
         */
        int cancels;
        boolean throwAt1;
        boolean failToEnd;
        /**
         * When set, the child is registered from inside the parent's tick 0 to test additions made
         * during a tick.
         */
        SpellShot child;

        Probe(ForgeHost.Scene scene) {
            // Zero origin and target, seed 0 and the rifle tuning: the probe only has to be a
            // valid SpellShot, not a real shot.
            super(RifleSkills.EXPLOSION_FORMULA, scene.caster, Vec3.f_82478_, Vec3.f_82478_, 0L, RifleItem.TUNING);
        }

        @Override
        protected void onTick(int tick) {
            if (throwAt1 && tick == 1) {
                throw new IllegalStateException("broken");
            }
            if (child != null && tick == 0) {
                ActiveSpells.register(child);
            }
        }

        @Override
        protected void cancel() {
            // The count rises before the throw, so a failing cancel still shows up in cancels.
            cancels++;
            if (failToEnd) {
                throw new IllegalStateException("broken");
            }
        }

        @Override
        public Object createPacket() {
            return null;
        }

        @Override
        public double getRange() {
            return 0.0;
        }
    }

    @Test
    void aThrowingShotIsEndedAndDroppedWhileOthersGoOn() {
        Probe broken = new Probe(scene);
        broken.throwAt1 = true;
        Probe healthy = new Probe(scene);
        ActiveSpells.register(broken);
        ActiveSpells.register(healthy);
        ticks(3);
        // broken threw on its tick 1 and was cancelled once and removed; healthy kept ticking
        // through all three, reaching age 3, and was never cancelled.
        assertEquals(List.of(healthy), ActiveSpells.snapshot());
        assertEquals(1, broken.cancels);
        assertEquals(3, healthy.age());
        assertEquals(0, healthy.cancels);
    }

    @Test
    void clearingEndsEveryShotWhenOneFailsToEnd() {
        Probe broken = new Probe(scene);
        broken.failToEnd = true;
        Probe healthy = new Probe(scene);
        ActiveSpells.register(broken);
        ActiveSpells.register(healthy);
        // clearAll keeps going after broken's cancel throws: healthy is still cancelled and the
        // list ends empty.
        ActiveSpells.clearAll();
        assertEquals(1, healthy.cancels);
        assertTrue(ActiveSpells.snapshot().isEmpty());
    }

    @Test
    void aShotRegisteredDuringATickFirstTicksOnTheNext() {
        Probe parent = new Probe(scene);
        Probe child = new Probe(scene);
        parent.child = child;
        ActiveSpells.register(parent);
        ticks(1);
        // The child is listed after its parent but was not ticked in the pass that added it, so
        // its age stays 0 until the next tick.
        assertEquals(List.of(parent, child), ActiveSpells.snapshot());
        assertEquals(0, child.age());
        // isActive finds the EXPLOSION_FORMULA kind for the caster's m_20148_ value, since both
        // probes are cast by scene.caster.
        assertTrue(ActiveSpells.isActive(RifleSkills.EXPLOSION_FORMULA, scene.caster.m_20148_()));
        ticks(1);
        assertEquals(1, child.age());
    }
}
