package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.tanya.client.anim.RecoilCurve;
import cyou.rimuru.tanya.shot.TerrainHeight;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

/** Rules the client jobs rest on: column heights for the land map and debris landings, the recoil curve. */
class RulesTest {

    @Test
    void surfaceIsAboveTheFirstSolidOrFluidBlockWalkingDown() {
        class_3218 world = new class_3218(new MinecraftServer(), -64, -61, 1);
        class_2791 chunk = world.loadedChunk(0, 0);
        assertEquals(-60, TerrainHeight.sample(chunk, 3, 3, -64));
        world.method_8501(new class_2338(3, -50, 3), class_2680.WATER);
        assertEquals(-49, TerrainHeight.sample(chunk, 3, 3, -64));
        for (int y = -64; y <= -61; y++) world.method_8501(new class_2338(5, y, 5), class_2680.AIR);
        assertEquals(Integer.MIN_VALUE, TerrainHeight.sample(chunk, 5, 5, -64));
        // Below the bottom the walk stops: a floor at -62 seen from a bottom of -61 is not found.
        assertEquals(Integer.MIN_VALUE, TerrainHeight.sample(chunk, 5, 5, -61));
    }

    @Test
    void recoilKicksAtTickThreeAndIsAtRestAtBothEndsOfItsWindow() {
        assertEquals(0.0F, RecoilCurve.sample(0.0F));
        assertEquals(1.0F, RecoilCurve.sample(3.0F), 1.0E-6F);
        assertEquals(0.0F, RecoilCurve.sample(30.0F));
        assertTrue(RecoilCurve.sample(1.0F) > 0.0F && RecoilCurve.sample(10.0F) < RecoilCurve.sample(5.0F));
    }
}
