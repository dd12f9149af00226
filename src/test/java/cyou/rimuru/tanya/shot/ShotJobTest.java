package cyou.rimuru.tanya.shot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.FabricHost;

import net.minecraft.class_1308;
import net.minecraft.class_1297;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

/** The job: a full charge fired at a group of mobs on the ground, as the example host plays it. */
class ShotJobTest {

    private static FabricHost.Scene fire(boolean griefing) {
        FabricHost.Scene s = FabricHost.build(new String[] {"--charge", "200", "--aim", "60,-60,0",
                "--mobs", "60,5;75,-5;200,0;300,0", "--griefing", Boolean.toString(griefing)});
        FabricHost.play(s, t -> {});
        return s;
    }

    private static class_1308 mob(FabricHost.Scene s, int index) {
        return (class_1308) s.entities.get(index + 1);
    }

    @Test
    void fullChargeHurtsPushesClearsAndCarves() {
        FabricHost.Scene s = fire(true);
        // Within the medium range (110 blocks at power 1): the full tuning damage, no push.
        assertEquals(80.0F, mob(s, 0).method_6032(), 1.0E-4);
        assertEquals(80.0F, mob(s, 1).method_6032(), 1.0E-4);
        // Between the medium and the long range: pushed away from the target and up, and hurt
        // less the farther out.
        class_1308 near = mob(s, 2), far = mob(s, 3);
        for (class_1308 m : new class_1308[] {near, far}) {
            assertTrue(m.method_18798().field_1352 > 0.0 && m.method_18798().field_1351 > 0.0);
        }
        assertTrue(near.method_18798().field_1352 > far.method_18798().field_1352);
        float nearDamage = 100.0F - near.method_6032(), farDamage = 100.0F - far.method_6032();
        assertTrue(nearDamage > farDamage && farDamage > 0.0F && nearDamage < 20.0F);
        class_1297 item = s.entities.get(s.entities.size() - 1);
        assertTrue(item.method_31481());
        // The crater: the ground under the target is gone.
        assertTrue(s.world.method_8320(new class_2338(60, FabricHost.GROUND_Y - 1, 0)).method_26215());
        assertTrue(s.world.removedBlocks > 1000);
        assertTrue(s.out.contains("removed tick 248: item#" + item.method_5628()));
    }

    @Test
    void gameRuleForbidsTheCrater() {
        FabricHost.Scene s = fire(false);
        assertEquals(0, s.world.removedBlocks);
        assertFalse(s.world.method_8320(new class_2338(60, FabricHost.GROUND_Y - 1, 0)).method_26215());
        assertEquals(80.0F, mob(s, 0).method_6032(), 1.0E-4);
        assertTrue(s.entities.get(s.entities.size() - 1).method_31481());
    }
}
