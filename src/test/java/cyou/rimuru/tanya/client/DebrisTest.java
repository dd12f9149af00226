/*
 * Follows the debris of a carving shot (flag 64) through building, simulation, texture upload,
 * drawing into the main render target and collection, and reads it through FxManager.latestEffect.
 * Drawing is judged by counting main-target pixels that differ from the sky colour. Other tests
 * check that the pieces are hidden inside a ward, that flags without 64 build no debris, and that
 * each piece reports its time since landing.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.bulwark.BulwarkView;
import cyou.rimuru.tanya.client.fx.DebrisInstance;
import cyou.rimuru.tanya.client.fx.FxManager;

import examplehost.FabricClientHost;

import net.minecraft.class_243;
import net.minecraft.class_757;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Job 3: debris is built for a carving shot, simulated, uploaded, drawn into the main target and collected. */
class DebrisTest {

    @Test
    void aCarvingShotThrowsDebrisThatIsDrawnCollectedAndReleased() {
        // The debris shader must be ready before any scene is built.
        assertTrue(FxManager.isShaderWarm("tanya_debris"));
        ClientScene c = new ClientScene(false);
        c.send(1, 8.0F, 64);
        c.step();
        DebrisInstance debris = FxManager.latestEffect().getParticles();
        // A texture id of 0 one step after the shot means the table is uploaded only at the
        // detonation.
        assertEquals(0, debris.getTextureId(), "nothing is uploaded before the detonation");
        c.steps(60);
        assertFalse(debris.isSimulating());
        assertTrue(debris.getCount() > 100);
        int table = debris.getTextureId();
        assertTrue(GL11.glIsTexture(table));
        float[] look = FabricClientHost.firstPieceLook(table);
        // The first piece's first two look values must fall inside the stone cell's 1/16 range of
        // the atlas, and its third must carry the column's light.
        assertTrue(look[0] >= 1 / 16F && look[0] <= 2 / 16F && look[1] >= 0F && look[1] <= 1 / 16F, "in stone's atlas cell");
        assertEquals(15.0F, look[2], "sky light 15 above the column, block light 0");
        assertTrue(debris.getLifetime() > 10.5F && debris.getLifetime() <= 20.0F);

        int sky = class_757.SKY;
        int debrisPixels = 0;
        for (int rgb : c.mc.method_1522().readPixels()) if (rgb != sky) debrisPixels++;
        assertTrue(debrisPixels > 50, "debris drawn into the main render target: " + debrisPixels);

        float[] out = new float[64];
        class_243 camera = c.player.method_5836(0.5F);
        // out holds 64 floats, four per piece, so 16 pieces fill it.
        int n = debris.collect(camera, 2.0F, out);
        assertEquals(16, n);
        for (int i = 1; i < n; i++) {
            // Ordering is checked on squared distances, which keep the same order as true ones.
            assertTrue(len(out, i - 1) <= len(out, i), "nearest first");
        }
        c.leave();
        // The texture must be gone right after leave, when the cast is released.
        assertFalse(GL11.glIsTexture(table), "the table is deleted when the cast is released");
    }

    @Test
    void piecesInsideAWardAreNotDrawn() {
        ClientScene c = new ClientScene(false);
        // A ward of radius 40 centred on the target covers the whole crater; finally clears it so
        // later tests draw normally.
        BulwarkView.ward(new class_243(60.0, -60.0, 0.0), 40.0F);
        try {
            c.send(1, 8.0F, 64);
            c.steps(61);
            assertTrue(FxManager.latestEffect().getParticles().getCount() > 100);
            // More than 100 pieces exist, yet every pixel stays sky-coloured.
            for (int rgb : c.mc.method_1522().readPixels()) assertEquals(class_757.SKY, rgb);
            c.leave();
        } finally {
            BulwarkView.clear();
        }
    }

    @Test
    void onlyShotsThatCarveTerrainThrowDebris() {
        ClientScene c = new ClientScene(false);
        // Flags 2 without 64 carve nothing, so no debris instance is built.
        c.send(1, 8.0F, 2);
        c.step();
        assertNull(FxManager.latestEffect().getParticles());
        c.leave();
    }

    @Test
    void collectFollowsThePiecesUntilTheyLandThenCountsTheGapSinceLanding() {
        ClientScene c = new ClientScene(false);
        c.send(1, 6.0F, 64);
        c.steps(50);
        DebrisInstance debris = FxManager.latestEffect().getParticles();
        class_243 centre = new class_243(60.0, -60.0, 0.0);
        float[] early = new float[4];
        float[] late = new float[4];
        debris.collect(centre, 0.0F, early);
        // The fourth float is the time since landing: negative at time 0 while the pieces are
        // airborne, and at least 0 at lifetime - 10.6.
        debris.collect(centre, debris.getLifetime() - 10.6F, late);
        assertTrue(early[3] < 0.0F, "still in the air at the detonation");
        assertTrue(late[3] >= 0.0F, "every piece has landed before its rest ends");
        // Height is relative to the crater centre at y -60, so the piece rests between -0.5 and
        // 1.5 of it.
        assertTrue(late[1] > -0.5F && late[1] < 1.5F, "landed on the ground near the crater: " + late[1]);
        c.leave();
    }

    /**
     * Squared length of piece i's first three floats.
     */
    private static float len(float[] out, int i) {
        return out[i * 4] * out[i * 4] + out[i * 4 + 1] * out[i * 4 + 1] + out[i * 4 + 2] * out[i * 4 + 2];
    }
}
