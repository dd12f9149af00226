package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.tanya.client.fx.FxManager;

import org.junit.jupiter.api.Test;

/** Job 1: a shot payload reaches the client and FxManager plays the cast's timeline. */
class CastTimelineTest {

    @Test
    void localCasterHearsItsCastAtTheTimelineTicksAndTheCastExpires() {
        ClientScene c = new ClientScene(true);
        c.send(1, 8.0F, 64);
        c.steps(462);
        // Received on step 0, played on the client thread at the start of step 0's tick.
        assertEquals(0, c.firstStep("cast"));
        assertEquals(0, c.firstStep("cast_local"));
        assertTrue(c.sounds.contains("0 tanya_demo:cast local"));
        // Cast ticks 2..12 run at a quarter rate: tick 12 comes at step 42, tick 28 at 58, 78 at 108.
        assertEquals(42, c.firstStep("bolt_hit"));
        assertEquals(58, c.firstStep("cast_tail"));
        assertEquals(108, c.firstStep("aftermath"));
        // The detonation is heard after the sound travels ~59 blocks (3.5 ticks) from tick 18.
        assertEquals(52, c.firstStep("detonation"));
        assertTrue(c.firstStep("shockwave") > 48);
        assertTrue(c.firstStep("ground_impact") > 48);
        assertTrue(c.firstStep("rubble_hit") > 48, "the rumble near the caster once the wave passes");
        assertEquals(-1, c.firstStep("bolt_pass"));
        // Expiry: emitted up to cast tick 430, i.e. step 460, then released.
        assertFalse(FxManager.hasEffects());
        c.leave();
    }

    @Test
    void remoteViewerHearsTheCastAtItsOriginAndTheBoltPassing() {
        ClientScene c = new ClientScene(false);
        // The watcher stands 30 blocks off the bolt's line here.
        c.watcher.method_5814(30.0, -60.0, 30.0);
        c.steps(2);
        c.send(1, 8.0F, 64);
        c.steps(60);
        assertTrue(c.sounds.contains("2 tanya_demo:cast 1.2,0.2"));
        assertEquals(-1, c.firstStep("cast_local"));
        assertEquals(-1, c.firstStep("cast_tail"));
        int pass = c.firstStep("bolt_pass");
        assertTrue(pass > 2 && pass < 2 + 42, "crack while the bolt flies past");
        assertEquals(2 + 42, c.firstStep("bolt_hit"));
        assertNotNull(FxManager.findByEntity(1));
        c.leave();
    }

    @Test
    void atMostEightCastsLiveAndTheOldestIsEvicted() {
        ClientScene c = new ClientScene(false);
        for (int caster = 100; caster < 109; caster++) c.send(caster, 0.0F, 0);
        c.step();
        assertNull(FxManager.findByEntity(100));
        for (int caster = 101; caster < 109; caster++) assertNotNull(FxManager.findByEntity(caster));
        c.leave();
        assertFalse(FxManager.hasEffects(), "a disconnect clears the casts");
    }

    @Test
    void aFilmedCastPlaysItsCutsceneAndHearsTheDetonationWithoutDelay() {
        CutsceneDirector.enabled = true;
        try {
            ClientScene c = new ClientScene(true);
            c.send(1, 8.0F, 64);
            c.steps(10);
            assertTrue(CutsceneDirector.active());
            c.steps(50);
            assertEquals(48, c.firstStep("detonation"));
            c.leave();
        } finally {
            CutsceneDirector.enabled = false;
        }
    }
}
