/*
 * Checks the client debris effect of a fired shot from start to finish. A ground DebrisZone has no
 * texture while frames run its simulation. It gets a texture once isActive turns false, and its
 * pieces then show up in the read-back pixels. Two smaller tests pin when DebrisZone.create
 * returns a zone and what ChunkHeights.columnHeight gives for a column with no blocks.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.tanya.mc1201.net.ShotData;
import cyou.rimuru.tanya.mc1201.shot.ChunkHeights;

import examplehost.ForgeHostClient;

import java.nio.ByteBuffer;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class DebrisTest {

    @Test
    void debrisIsBuiltAdvancedUploadedAndDrawnIntoTheMainTarget() {
        assertTrue(EffectManager.prewarm("tanya_debris"));
        ClientScene s = ClientScene.connect("watcher");
        s.fire(200);
        DebrisZone zone = EffectManager.getLatest().getGround();
        assertEquals(0, zone.getTexture());
        s.ticks(52);
        // Frames advance the simulation within their time budget.
        for (int i = 0; i < 400 && zone.isActive(); i++) s.frame();
        assertFalse(zone.isActive(), "landings all found");
        // The upload happens on a frame after the zone turns inactive, so this extra frame is what
        // makes the texture non-zero.
        s.frame();
        assertNotEquals(0, zone.getTexture());
        assertTrue(zone.getInstanceCount() > 1000);
        // Piece 0's row 3: a spot of stone's sprite (atlas cell 1) and the sky light above its column.
        float[] row3 = ForgeHostClient.texel(zone.getTexture(), 0, 3);
        assertTrue(row3[0] >= 1 / 16f && row3[0] <= 2 / 16f && row3[1] >= 0f && row3[1] <= 1 / 16f, row3[0] + ", " + row3[1]);
        assertEquals(15f, row3[2]);
        ByteBuffer px = s.mc.m_91385_().readPixels();
        int debris = 0;
        // The scan steps 4 bytes per pixel and counts the pixels whose third byte is more than 40
        // away from 0xFF.
        for (int i = 0; i < px.capacity(); i += 4) {
            if (Math.abs((px.get(i + 2) & 0xFF) - 0xFF) > 40) debris++;
        }
        assertTrue(debris > 100, "debris pixels: " + debris);
    }

    @Test
    void onlyShotsThatCarveTerrainThrowDebris() {
        ShotData carved = new ShotData(1, 0, -58, 0, 60, -60, 0, -60, 46f, 1f, 1f, 7L, 66);
        // The two packets differ only in the last argument: 66 has the 64 bit set and 2 lacks it.
        assertNotNull(DebrisZone.create(carved));
        assertNull(DebrisZone.create(new ShotData(1, 0, -58, 0, 60, -60, 0, -60, 46f, 1f, 1f, 7L, 2)));
    }

    @Test
    void anEmptyColumnHasNoSurface() {
        ClientScene s = ClientScene.connect("caster");
        var level = s.mc.f_91073_;
        var chunk = level.chunkAt(0, 0);
        assertEquals(-60, ChunkHeights.columnHeight(chunk, 3, 3, level.m_141937_()));
        var empty = level.loadChunk(1000, 1000, new BlockState[]{Blocks.AIR});
        // Block column 16000 is 1000 * 16, so it lies in the all-air chunk loaded at 1000, 1000,
        // where Integer.MIN_VALUE is the expected no-surface result.
        assertEquals(Integer.MIN_VALUE, ChunkHeights.columnHeight(empty, 16000, 16000, level.m_141937_()));
    }
}
