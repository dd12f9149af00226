/*
 * Checks the PostFxRenderer frame that each ClientScene step captures: which passes it carries as
 * the cast goes on, with their uniforms, samplers and screen bloom, and that nothing is rendered
 * when there is no cast or overlay.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.render.PostFxRenderer;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Job 2: capture then render hands the cast's passes, uniforms, textures and screen effects to the renderer. */
class FrameTest {

    @Test
    void framesCarryTheBoltStrikeNovaAndWavePassesWithTheirUniforms() {
        ClientScene c = new ClientScene(true);
        c.send(1, 8.0F, 64);
        // One step after the shot, the frame has the bolt and, for the local caster, the strike.
        c.step();
        assertNotNull(c.pass("tanya_bolt"));
        PostFxRenderer.Applied strike = c.pass("tanya_strike");
        assertNotNull(strike, "the local caster sees the strike");
        assertEquals(4, strike.uniforms().get("P0").length);
        // The bolt targets (60, -60, 0) relative to the camera at the caster's eye.
        float[] target = c.pass("tanya_bolt").uniforms().get("Target");
        // Target is relative to the eye at partial tick 0.5, so only the x offset from 60 is
        // compared.
        assertEquals(60.0 - c.player.method_5836(0.5F).field_1352, target[0], 1.0E-3);

        // After 51 steps the bolt has landed, and the nova, wave and bloom of the detonation
        // replace it.
        c.steps(50);
        assertNull(c.pass("tanya_bolt"));
        PostFxRenderer.Applied nova = c.pass("tanya_nova");
        assertNotNull(nova);
        assertTrue(GL11.glIsTexture(nova.samplers().get("GroundMap")), "the land map is a GL texture");
        assertTrue(GL11.glIsTexture(nova.samplers().get("SmokeNoise")));
        assertTrue(nova.uniforms().get("Land")[0] > 8.0F);
        // Puffs is an array of 64 floats.
        assertEquals(64, nova.uniforms().get("Puffs").length);
        assertNotNull(c.pass("tanya_wave"));
        assertTrue(c.frame.screen().bloom > 0.0F);
        c.leave();
    }

    @Test
    void aRemoteCasterGetsTheOverlayMuzzlePassButNoStrike() {
        ClientScene c = new ClientScene(false);
        c.send(1, 0.0F, 0);
        c.step();
        assertNull(c.pass("tanya_strike"));
        assertNotNull(c.pass("tanya_muzzle"));
        // Overlay passes are listed before cast passes, so the muzzle pass is at index 0.
        assertEquals("tanya_muzzle", c.frame.passes().get(0).program(), "overlay passes come first");
        c.leave();
    }

    @Test
    void noFrameIsRenderedWithoutCastsOrOverlays() {
        ClientScene c = new ClientScene(false);
        c.steps(2);
        // frame stays null because PostFxRenderer.takeLast has nothing when no pass ran.
        assertNull(c.frame);
        c.leave();
    }
}
