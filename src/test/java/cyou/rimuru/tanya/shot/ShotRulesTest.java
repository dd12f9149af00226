/*
 * Pins the rules of the Fabric-side shot by playing FabricHost scenes and reading entities, the
 * world and the last ShotPacket sent through ServerPlayNetworking. It covers detonation and end
 * ticks, one strike per entity, and a mount and its rider sharing a push. It also covers sheltered
 * entities, bursts too high for a crater, and flag 8 for a shot fired while another holds its
 * lock. A Probe Spell then checks how SpellRegistry ticks, drops, clears and adds spells.
 */
package cyou.rimuru.tanya.shot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.bulwark.Bulwark;
import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.net.ShotPacket;
import cyou.rimuru.tanya.rifle.SpellKind;

import examplehost.FabricHost;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** The rules the shot rests on. */
class ShotRulesTest {

    private static FabricHost.Scene scene(String... args) {
        return FabricHost.build(args);
    }

    private static ShotPacket lastPacket() {
        // SENT is read from its end, so this is the packet of the most recently fired shot.
        return (ShotPacket) ServerPlayNetworking.SENT.get(ServerPlayNetworking.SENT.size() - 1).payload();
    }

    @Test
    void detonatesAtRealTick48AndEndsAfterClock420() {
        // --charge 100 shifts every timing by 100: the blast at 148, the last tick at 550.
        FabricHost.Scene s = scene("--charge", "100", "--mobs", "60,5");
        class_1309 mob = (class_1309) s.entities.get(1);
        int[] hurtAt = {-1};
        int[] lastTick = {-1};
        // The callback runs once per tick; it keeps the first tick at which the mob's health drops
        // and overwrites lastTick, ending with the final tick played.
        FabricHost.play(s, t -> {
            if (hurtAt[0] < 0 && mob.method_6032() < 100.0F) hurtAt[0] = t;
            lastTick[0] = t;
        });
        // The clock runs at a quarter rate from clock 2 to 12: 2 + 40 real ticks, then 6 more to 18.
        assertEquals(100 + 48, hurtAt[0]);
        // Clock 18 at real tick 48, clock 420 at real tick 450: that is the spell's last tick.
        assertEquals(100 + 450, lastTick[0]);
        assertTrue(s.out.contains("spell ended tick 550"));
    }

    @Test
    void eachEntityIsStruckOnceAndAMountWithItsRider() {
        FabricHost.Scene s = scene("--mobs", "60,5;250,0;250,0;300,0");
        class_1309 inBlast = (class_1309) s.entities.get(1);
        class_1309 mount = (class_1309) s.entities.get(2), rider = (class_1309) s.entities.get(3);
        class_1309 lone = (class_1309) s.entities.get(4);
        rider.method_5804(mount);
        FabricHost.play(s, t -> {});
        // The blast's victim is not struck again by the wave.
        assertEquals(80.0F, inBlast.method_6032(), 1.0E-4);
        assertEquals(0.0, inBlast.method_18798().method_1033(), 1.0E-9);
        // One push for the mount and its rider together, one hit each.
        class_243 target = new class_243(lastPacket().targetX(), lastPacket().targetY(), lastPacket().targetZ());
        double d = mount.method_73189().method_1022(target);
        double force = ExplosionFormula.blastForce(1.0, d);
        assertEquals(force * Math.sin(Math.toRadians(25.0)), mount.method_18798().field_1351, 1.0E-9);
        assertEquals(0.0, rider.method_18798().method_1033(), 1.0E-9);
        // At d = 235, for example, falloff = 1 - 125 / 250 = 0.5 and the damage is 20 * 0.5 *
        // sqrt(0.5) ≈ 7.07, leaving about 92.93.
        double falloff = 1.0 - (d - 110.0) / 250.0;
        float expected = 100.0F - (float) (20.0 * falloff * Math.sqrt(falloff));
        assertEquals(expected, mount.method_6032(), 1.0E-4);
        assertEquals(expected, rider.method_6032(), 1.0E-4);
        // The lone mob at 300 is farther out than the pair at 250, so it takes some damage but
        // less than they do.
        assertTrue(lone.method_6032() > expected && lone.method_6032() < 100.0F);
    }

    @Test
    void shelteredEntityIsSkipped() {
        FabricHost.Scene s = scene("--mobs", "250,0;250,20");
        class_1309 sheltered = (class_1309) s.entities.get(1), open = (class_1309) s.entities.get(2);
        // The ward of radius 3 surrounds only the first mob; the second, at 250,20, stays open and
        // must be hurt.
        Bulwark.ward(s.world, sheltered.method_73189(), 3.0);
        FabricHost.play(s, t -> {});
        assertEquals(100.0F, sheltered.method_6032());
        assertEquals(0.0, sheltered.method_18798().method_1033());
        assertTrue(open.method_6032() < 100.0F);
    }

    @Test
    void tooHighForACrater() {
        // A 40 charge aimed at 40,40,10 must yield a packet with flag 0x20, without 64 and with
        // radius 0, and remove no block.
        FabricHost.Scene s = scene("--charge", "40", "--aim", "40,40,10");
        FabricHost.play(s, t -> {});
        ShotPacket p = lastPacket();
        assertTrue(p.hasFlag(0x20));
        assertFalse(p.hasFlag(64));
        assertEquals(0.0F, p.radius());
        assertEquals(0, s.world.removedBlocks);
    }

    @Test
    void aShotFiredWhileAnotherHoldsItsLockRunsAtFullRate() {
        FabricHost.Scene s = scene("--charge", "200");
        Tuning tuning = new Tuning(1.0F, 20.0F, false);
        class_243 aim = new class_243(60.0, -60.0, 0.0);
        // The first shot's packet lacks flag 8; five method_3748 ticks later it still holds its
        // lock, so the second shot's packet has the flag.
        ExplosionFormula.fire(s.caster, 200, tuning, aim, true);
        assertFalse(lastPacket().hasFlag(8));
        for (int t = 0; t < 5; t++) s.server.method_3748(() -> false);
        ExplosionFormula.fire(s.caster, 200, tuning, aim, true);
        assertTrue(lastPacket().hasFlag(8));
        s.server.method_3782();
    }

    /** A spell that records its clock ticks and can throw or register another spell. */
    private static final class Probe extends Spell {
        /**
         * Clock ticks in the order onTick saw them, compared against 0, 1, 2 and against the
         * registration test.
         */
        final List<Integer> ticks = new ArrayList<>();
        /**
         * -1 never matches a tick, so the probe throws only when a test sets this.
         */
        int throwAt = -1;
        Spell spawnAtFirstTick;
        boolean cancelled;
        boolean failToEnd;

        Probe(class_3222 player) {
            super(SpellKind.EXPLOSION_FORMULA, player, player.method_73189(), player.method_73189(), 0L,
                    new Tuning(1.0F, 20.0F, false));
        }

        @Override
        protected void onTick(int tickCount) {
            ticks.add(tickCount);
            if (tickCount == throwAt) throw new IllegalStateException("probe");
            // Registering from inside tickAll is what the last test uses to show that additions
            // wait for the next pass.
            if (tickCount == 0 && spawnAtFirstTick != null) SpellRegistry.addSpell(spawnAtFirstTick);
        }

        @Override
        protected void onCancel() {
            // The flag is set before the throw, so a failing cancel is still recorded.
            cancelled = true;
            if (failToEnd) throw new IllegalStateException("probe");
        }

        @Override
        public class_8710 createPacket() {
            return null;
        }

        @Override
        public double getRange() {
            return 0.0;
        }
    }

    private static class_3222 player() {
        // Each probe player gets its own MinecraftServer and class_3218, and method_8649 adds it
        // to that world before a test uses it.
        MinecraftServer server = new MinecraftServer();
        class_3222 p = new class_3222(new class_3218(server, -64, -61, 1), "probe");
        p.method_37908().method_8649(p);
        return p;
    }

    @Test
    void aThrowingSpellIsEndedAndDroppedWhileOthersGoOn() {
        // SpellRegistry is static, so each registry test starts and ends with clearAll.
        SpellRegistry.clearAll();
        class_3222 p = player();
        Probe broken = new Probe(p), fine = new Probe(p);
        broken.throwAt = 1;
        SpellRegistry.addSpell(broken);
        SpellRegistry.addSpell(fine);
        for (int t = 0; t < 3; t++) SpellRegistry.tickAll(p.method_51469().method_8503());
        assertTrue(broken.cancelled);
        assertEquals(List.of(fine), SpellRegistry.getActiveSpells());
        // fine ticked 0, 1 and 2 across the three passes, while broken was cancelled and dropped
        // after throwing at tick 1.
        assertEquals(List.of(0, 1, 2), fine.ticks);
        SpellRegistry.clearAll();
    }

    @Test
    void clearingEndsEverySpellWhenOneFailsToEnd() {
        SpellRegistry.clearAll();
        class_3222 p = player();
        Probe broken = new Probe(p), fine = new Probe(p);
        broken.failToEnd = true;
        SpellRegistry.addSpell(broken);
        SpellRegistry.addSpell(fine);
        // broken's onCancel throws, yet fine is still cancelled and the registry ends empty.
        SpellRegistry.clearAll();
        assertTrue(fine.cancelled);
        assertTrue(SpellRegistry.getActiveSpells().isEmpty());
    }

    @Test
    void aSpellRegisteredDuringATickStartsOnTheNext() {
        SpellRegistry.clearAll();
        class_3222 p = player();
        Probe first = new Probe(p), second = new Probe(p);
        first.spawnAtFirstTick = second;
        SpellRegistry.addSpell(first);
        SpellRegistry.tickAll(p.method_51469().method_8503());
        // second was added during first's tick 0 and is listed after it but has not ticked; the
        // next pass gives it tick 0.
        assertTrue(second.ticks.isEmpty());
        assertEquals(List.of(first, second), SpellRegistry.getActiveSpells());
        SpellRegistry.tickAll(p.method_51469().method_8503());
        assertEquals(List.of(0), second.ticks);
        SpellRegistry.clearAll();
    }
}
