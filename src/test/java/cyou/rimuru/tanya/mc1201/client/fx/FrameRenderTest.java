/*
 * Renders one frame 50 ticks after a shot and inspects what PostFxRenderer recorded: the
 * tanya_nova program's Target uniform, the projection and view matrices, and a positive bloom in
 * the screen settings.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class FrameRenderTest {

    @Test
    void aFrameHandsThePassesTheirUniformsAndTheMatricesToTheRenderer() {
        ClientScene s = ClientScene.connect("watcher");
        s.fire(200);
        s.ticks(50);
        s.frame();
        assertTrue(PostFxRenderer.lastPrograms.contains("tanya_nova"), PostFxRenderer.lastPrograms.toString());
        float[] target = PostFxRenderer.lastUniforms.get(PostFxRenderer.lastPrograms.indexOf("tanya_nova")).values.get("Target");
        Vec3 expected = ClientScene.target().m_82546_(s.mc.f_91063_.m_109153_().m_90583_());
        assertArrayEquals(new float[]{(float) expected.f_82479_, (float) expected.f_82480_, (float) expected.f_82481_}, target, 1e-3f);
        // setMatrices(view, projection): the renderer gets the projection first, then the view.
        assertEquals(1.0 / Math.tan(Math.toRadians(35)), PostFxRenderer.lastProjection.m11(), 1e-4);
        Vec3 look = s.player().m_20154_();
        // transformDirection ignores translation, so only the view's rotation decides where the
        // look vector ends up.
        Vector3f ahead = PostFxRenderer.lastView.transformDirection(new Vector3f((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_));
        assertEquals(-1f, ahead.z, 0.05f, "the view turns the look direction to -Z");
        assertTrue(PostFxRenderer.lastScreen.bloom > 0f);
    }
}
