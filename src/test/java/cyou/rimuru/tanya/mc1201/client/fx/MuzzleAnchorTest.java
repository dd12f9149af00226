/*
 * Compares the muzzle positions AimTracker reports with points offset from an entity's eye in its
 * look frame. One case is the caster's own first-person anchor. The other is the anchor a watcher
 * sees for the caster, which must also be where the tanya_bolt program's Origin uniform starts the
 * bolt.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MuzzleAnchorTest {

    /** eye + right * x + up * y + forward * z, in the entity's look frame. */
    private static Vec3 fromEye(Entity e, double x, double y, double z) {
        Vec3 f = e.m_20154_();
        // Right is built from the look vector and world up (0, 1, 0), and up from right and the
        // look, so the x, y and z offsets follow the entity's aim.
        Vec3 right = f.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = right.m_82537_(f);
        return e.m_146892_().m_82549_(right.m_82490_(x)).m_82549_(up.m_82490_(y)).m_82549_(f.m_82490_(z));
    }

    private static void assertNear(Vec3 expected, Vec3 actual) {
        assertNotNull(actual);
        // A mismatch is measured as one m_82554_ value against zero, and both points are printed
        // on failure.
        assertEquals(0.0, expected.m_82554_(actual), 1e-3, "expected " + expected.f_82479_ + "," + expected.f_82480_ + "," + expected.f_82481_
                + " was " + actual.f_82479_ + "," + actual.f_82480_ + "," + actual.f_82481_);
    }

    @Test
    void theFirstPersonRifleAnchorsTheCastersMuzzle() {
        ClientScene s = ClientScene.connect("caster");
        s.frame();
        // First person anchors 0.3 right, 0.25 down and 1.3 ahead of the eye; the watcher test
        // expects 0.35 down and 1.1 ahead instead.
        Vec3 muzzle = fromEye(s.player(), 0.3, -0.25, 1.3);
        assertNear(muzzle, AimTracker.getTrackedPosition(s.player(), 0.5f));
        // A predicted (first-person) record does not count as another viewer's fresh anchor.
        assertNull(AimTracker.getPositionById(s.player().m_19879_()));
    }

    @Test
    void aWatcherSeesTheBoltLeaveTheCastersHeldRifle() {
        ClientScene s = ClientScene.connect("watcher");
        Entity caster = s.mc.f_91073_.m_6815_(1);
        s.frame();
        Vec3 muzzle = fromEye(caster, 0.3, -0.35, 1.1);
        assertNear(muzzle, AimTracker.getPositionById(1));
        s.fire(200);
        s.tick();
        s.frame();
        float[] origin = PostFxRenderer.lastUniforms.get(PostFxRenderer.lastPrograms.indexOf("tanya_bolt")).values.get("Origin");
        // Origin is combined with EffectManager.getCameraPos() through m_82520_ before it is
        // compared with the muzzle.
        assertNear(muzzle, EffectManager.getCameraPos().m_82520_(origin[0], origin[1], origin[2]));
    }
}
