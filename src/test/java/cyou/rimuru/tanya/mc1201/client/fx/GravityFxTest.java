/*
 * Drives the gravity modifiers on the local player through ticks and frames. LIFT_ID damps
 * vertical motion and leaves a tanya_ghost afterimage. Swapping to SINK_ID then eases the motion
 * toward a ramping pull, while the afterimage fades but is still drawn.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.tanya.mc1201.magic.GravityModifiers;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

import org.junit.jupiter.api.Test;

class GravityFxTest {

    @Test
    void liftDampsTheLocalPlayerAndLeavesAnAfterimageThatFadesUnderSink() throws InterruptedException {
        ClientScene s = ClientScene.connect("caster");
        AttributeInstance gravity = s.player().m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        gravity.m_22118_(new AttributeModifier(GravityModifiers.LIFT_ID));
        s.player().m_20334_(0, 0.5, 0);
        s.tick();
        // The component set to 0.5 reads 0.3 after one tick under the lift, a factor of 0.6.
        assertEquals(0.3, s.player().m_20184_().f_82480_, 1e-9);
        // Afterimages appear over real time.
        s.frame();
        // The 120 ms pause between the two frames is the real time the afterimage needs before
        // tanya_ghost appears.
        Thread.sleep(120);
        s.frame();
        int ghost = PostFxRenderer.lastPrograms.indexOf("tanya_ghost");
        assertTrue(ghost >= 0, PostFxRenderer.lastPrograms.toString());
        // At the feet of the local player (below the camera by the eye height), 1.3 tall without a charge.
        assertArrayEquals(new float[]{0f, -1.62f, 0f, 1.3f}, PostFxRenderer.lastUniforms.get(ghost).values.get("Ghost"), 1e-3f);

        // The lift is removed before the sink is added, so only one of the two modifiers is in
        // place on the next tick.
        gravity.m_22120_(GravityModifiers.LIFT_ID);
        gravity.m_22118_(new AttributeModifier(GravityModifiers.SINK_ID));
        s.tick();
        // Eased 35% toward a pull that ramps to -0.15 over 25 ticks: 0.3 + (-0.006 - 0.3) * 0.35.
        assertEquals(0.1929, s.player().m_20184_().f_82480_, 1e-9);
        s.frame();
        Thread.sleep(60);
        s.frame();
        ghost = PostFxRenderer.lastPrograms.indexOf("tanya_ghost");
        assertTrue(ghost >= 0, "a fading afterimage is still drawn");
        float[] fade = PostFxRenderer.lastUniforms.get(ghost).values.get("Fade");
        assertTrue(fade[0] > 0f && fade[0] < 1f, "fading, alpha " + fade[0]);
        // The effect still counts as active while its afterimage is fading.
        assertTrue(ActiveFx.isActive());
    }
}
