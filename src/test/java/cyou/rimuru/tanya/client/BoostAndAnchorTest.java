/*
 * Drives a ClientScene one server tick, client tick and frame at a time, and checks two things on
 * the viewer's client. First, the boost gravity modifiers shape the player's vertical motion and
 * leave the tanya_ghost afterimage pass. Second, the bolt and strike passes take their Origin
 * uniform from the rifle's muzzle in the caster's hand, or from ScreenProjector's gaze estimate
 * when that hand is empty. Each test ends with leave so the next scene starts from a reset client.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.render.PostFxRenderer;
import cyou.rimuru.tanya.client.fx.ScreenProjector;
import cyou.rimuru.tanya.magic.BoostModifiers;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_5134;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: boost afterimages and dive; the rifle's muzzle anchors feeding the bolt and strike. */
class BoostAndAnchorTest {

    @Test
    void aSprintBoostDampsTheDiveAndLeavesAnAfterimageThatFadesUnderAJumpBoost() {
        ClientScene c = new ClientScene(true);
        // The server's boost modifiers reach the client player as attribute sync copies them.
        class_1324 gravity = c.caster.method_5996(class_5134.field_49078);
        // The modifier goes on the server caster's attribute; the client player sees it only after
        // the step below syncs it.
        gravity.method_26837(new class_1322(BoostModifiers.SPRINT_BOOST));
        c.player.method_18800(0.0, 0.5, 0.0);
        c.step();
        // With the sprint boost, an upward 0.5 drops to exactly 0.3 after one step, within 1e-9.
        assertEquals(0.3, c.player.method_18798().field_1351, 1.0E-9);
        PostFxRenderer.Applied ghost = c.pass("tanya_ghost");
        assertNotNull(ghost, "the boosted player's afterimage");
        assertEquals(-1.62F, ghost.uniforms().get("Ghost")[1], 1.0E-3F);
        assertEquals(1.3F, ghost.uniforms().get("Ghost")[3], 1.0E-6F);

        // The sprint modifier is removed before the jump one is added, so the next step runs under
        // the jump boost alone.
        gravity.method_6200(BoostModifiers.SPRINT_BOOST);
        gravity.method_26837(new class_1322(BoostModifiers.JUMP_BOOST));
        c.player.method_18800(0.0, 0.2, 0.0);
        c.step();
        // Eases 35% of the way to a descent of 0.15 * 1/25.
        assertEquals(0.2 + (-0.006 - 0.2) * 0.35, c.player.method_18798().field_1351, 1.0E-9);
        // The sprint boost is gone, yet the pass is still drawn one step later, so the afterimage
        // fades out rather than stopping at once.
        assertNotNull(c.pass("tanya_ghost"), "still fading");
        c.leave();
    }

    @Test
    void theWatchersBoltStartsAtTheMuzzleOfTheRifleInTheCastersHand() {
        ClientScene c = new ClientScene(false);
        // Radius 0 and flags 0 send a shot that carves nothing, so only the bolt's start matters
        // here.
        c.send(1, 0.0F, 0);
        c.step();
        class_1297 caster = c.mc.field_1687.method_8469(1);
        // Rebuilds the muzzle point: the hand offset (0.3, -0.35, -1.1) is turned by the caster's
        // yaw (mirrored through π) and pitch, with 0.017453292 converting degrees to radians.
        Vector3f muzzle = new Quaternionf().rotationYXZ((float) Math.PI - caster.method_36454() * 0.017453292F,
                -caster.method_36455() * 0.017453292F, 0.0F).transform(new Vector3f(0.3F, -0.35F, -1.1F));
        // Origin is relative to the viewer's eye at partial tick 0.5, the same value
        // ClientScene.step passes to render.
        class_243 expected = caster.method_5836(0.5F).method_1031(muzzle.x, muzzle.y, muzzle.z)
                .method_1020(c.player.method_5836(0.5F));
        float[] origin = c.pass("tanya_bolt").uniforms().get("Origin");
        assertEquals(expected.field_1352, origin[0], 1.0E-3);
        assertEquals(expected.field_1351, origin[1], 1.0E-3);
        assertEquals(expected.field_1350, origin[2], 1.0E-3);
        c.leave();
    }

    @Test
    void theCastersStrikeStartsAtTheFirstPersonMuzzleElseAtTheGazeEstimate() {
        ClientScene c = new ClientScene(true);
        c.step();
        c.send(1, 0.0F, 0);
        c.step();
        class_243 eye = c.player.method_5836(0.5F);
        class_243 estimate = ScreenProjector.estimateAnchor(c.player, 0.5F).method_1020(eye);
        float[] withRifle = c.pass("tanya_strike").uniforms().get("Origin");
        // With the rifle held, the Origin must sit more than 0.05 off the estimate's height, yet
        // stay within 1.6 blocks of the eye.
        assertTrue(Math.abs(withRifle[1] - estimate.field_1351) > 0.05, "the hand's muzzle, not the estimate");
        assertTrue(new Vector3f(withRifle).length() < 1.6F);
        c.leave();

        c = new ClientScene(true);
        // The second scene empties the server caster's main hand; after the step, the client
        // copy's main-hand item reads null.
        c.caster.method_6122(class_1268.field_5808, class_1799.field_8037);
        c.step();
        c.send(1, 0.0F, 0);
        c.step();
        assertNull(c.mc.field_1724.method_5998(class_1268.field_5808).method_7909());
        float[] bare = c.pass("tanya_strike").uniforms().get("Origin");
        // The estimate is taken again from this scene's player and eye, so the comparison is
        // within 1e-3 on each axis.
        estimate = ScreenProjector.estimateAnchor(c.player, 0.5F).method_1020(c.player.method_5836(0.5F));
        assertEquals(estimate.field_1352, bare[0], 1.0E-3);
        assertEquals(estimate.field_1351, bare[1], 1.0E-3);
        assertEquals(estimate.field_1350, bare[2], 1.0E-3);
        c.leave();
    }
}
