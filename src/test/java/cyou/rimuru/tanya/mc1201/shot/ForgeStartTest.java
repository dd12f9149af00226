/*
 * Runs shots through ForgeHost and checks them from outside. It covers the log of a complete play
 * and the ShotData that reaches a client receiver after release. It also covers what happens to a
 * running shell when the server stops or ActiveSpells is cleared.
 */
package cyou.rimuru.tanya.mc1201.shot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.rifle.RifleItem;

import examplehost.ForgeHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The job through the mod's Forge start and the stand-in host. */
class ForgeStartTest {

    /**
     * ActiveSpells is static and shared between tests, so clearing it after each one keeps a
     * leftover shot from ticking into the next.
     */
    @AfterEach
    void clear() {
        ActiveSpells.clearAll();
    }

    @Test
    void fullChargeDetonates48TicksAfterReleaseHurtsCarvesAndEndsAtClock420() {
        ForgeHost.Args args = ForgeHost.Args.parse(new String[0]);
        ForgeHost.Scene scene = ForgeHost.build(args);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // play writes its log to buf; the per-tick callback does nothing because the test reads
        // only the log.
        ForgeHost.play(scene, args, new PrintStream(buf, true, StandardCharsets.UTF_8), t -> { });
        String log = buf.toString(StandardCharsets.UTF_8);

        assertTrue(log.contains("flags=66 charge=1.000 power=1.000"), log);
        assertTrue(log.contains("packet: caster <- ShotData"), log);
        assertTrue(log.contains("bulwark: BLAST ticks=48 tail=160"), log);
        // released before tick 200: the blast hits inside 110 blocks 48 ticks later (clock 18), full damage, no push
        assertTrue(log.contains("blast tick 248: mob#2 health=80.000 velocity=(0.000, 0.000, 0.000)"), log);
        assertTrue(log.contains("removed tick 248: item#7"), log);
        // the mob 200 blocks out is struck once by the wave, later
        assertEquals(1, log.lines().filter(l -> l.startsWith("wave tick") && l.contains("mob#5")).count(), log);
        // 248 and 650 are 200 + 48 and 200 + 450, the same offsets the blast and the end take in
        // the other shot tests.
        assertTrue(log.contains("spell ended tick 650"), log);
        assertTrue(scene.level.m_8055_(new BlockPos(59, -61, 0)).m_60795_());
        assertTrue(scene.level.carvedBlocks() > 1000);
        assertTrue(ActiveSpells.snapshot().isEmpty());
    }

    @Test
    void releaseSendsShotDataToTheClientReceiverOnTheClientThread() {
        ForgeHost.Args args = ForgeHost.Args.parse(new String[0]);
        ForgeHost.Scene scene = ForgeHost.build(args);
        List<ShotData> received = new ArrayList<>();
        RimuNet.receiver(ShotData.class, received::add);
        RimuNet.connect(scene.caster);
        scene.caster.m_21120_(InteractionHand.MAIN_HAND).m_41720_()
                .m_7203_(scene.level, scene.caster, InteractionHand.MAIN_HAND);
        // Holding for 100 server ticks before m_21253_ gives the 0.5 charge fraction checked
        // below, half of the 200 that the other tests fire with.
        for (int i = 0; i < 100; i++) {
            scene.server.m_5705_(() -> true);
        }
        scene.caster.m_21253_();
        // Sending only queues the packet; received stays empty until runClientQueue delivers it.
        assertTrue(received.isEmpty());
        RimuNet.runClientQueue();

        assertEquals(1, received.size());
        ShotData data = received.get(0);
        // Each test starts with an empty registry, so index 0 is the shot this release started.
        ExplosionFormula shot = (ExplosionFormula) ActiveSpells.snapshot().get(0);
        // power() carries the charge fraction and charge() the tuning's power, as the client reads them
        assertEquals(0.5F, data.power());
        assertEquals(RifleItem.TUNING.power(), data.charge());
        assertEquals(shot.seed, data.seed());
        assertEquals(scene.caster.m_19879_(), data.casterId());
        assertEquals(shot.target, data.target());
        assertEquals(shot.origin, new Vec3(data.ox(), data.oy(), data.oz()));
    }

    @Test
    void serverStopEndsShotsAndStopsTheShell() {
        ForgeHost.Args args = ForgeHost.Args.parse(new String[0]);
        ForgeHost.Scene scene = ForgeHost.build(args);
        ExplosionFormula.fire(scene.caster, 200, RifleItem.TUNING, args.aim, true);
        // 49 ticks bring the shot one tick past the 48-tick blast, while its shell is not yet
        // done.
        for (int i = 0; i < 49; i++) {
            scene.server.m_5705_(() -> true);
        }
        ExplosionFormula shot = (ExplosionFormula) ActiveSpells.snapshot().get(0);
        assertTrue(!shot.getShell().done());
        // These two server calls must end every shot and finish its shell; the extra tick
        // afterwards shows that no carving goes on.
        scene.server.m_7570_(false);
        scene.server.m_7041_();

        assertTrue(ActiveSpells.snapshot().isEmpty());
        assertTrue(shot.getShell().done());
        int carved = scene.level.carvedBlocks();
        scene.server.m_5705_(() -> true);
        assertEquals(carved, scene.level.carvedBlocks());
    }

    @Test
    void clearingWhileRunningLetsTheShellLingerUntilDone() {
        ForgeHost.Args args = ForgeHost.Args.parse(new String[0]);
        ForgeHost.Scene scene = ForgeHost.build(args);
        ExplosionFormula.fire(scene.caster, 200, RifleItem.TUNING, args.aim, true);
        for (int i = 0; i < 49; i++) {
            scene.server.m_5705_(() -> true);
        }
        ExplosionFormula shot = (ExplosionFormula) ActiveSpells.snapshot().get(0);
        // Unlike a server stop, clearing leaves the shell running: within at most 5 more ticks it
        // reports done and has carved more blocks.
        ActiveSpells.clearAll();
        int carved = scene.level.carvedBlocks();
        for (int i = 0; i < 5 && !shot.getShell().done(); i++) {
            scene.server.m_5705_(() -> true);
        }
        assertTrue(shot.getShell().done());
        assertTrue(scene.level.carvedBlocks() > carved);
    }
}
