package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class CameraShakeTest {

    @Test
    void theCastersViewRecoilsNoseDownInFirstPerson() {
        ClientScene s = ClientScene.connect("caster");
        s.fire(200);
        s.ticks(10);
        s.frame();
        Vector3f euler = s.mc.f_91063_.lastShake.getEulerAnglesZXY(new Vector3f());
        assertTrue(Math.toDegrees(euler.x) < -1.5, "pitch " + Math.toDegrees(euler.x));
    }

    /** 1.20.1's camera rotation has +Z forward; the tilt reads the camera the way its twin does. */
    @Test
    void aPassingWaveKicksTheViewAwayFromTheBlast() {
        ClientScene s = ClientScene.connect("watcher");
        s.fire(200);
        SpellFx spell = EffectManager.getLatest();
        Vector3f ahead = null;
        for (int t = 0; t < 120 && ahead == null; t++) {
            s.tick();
            s.frame();
            PoseStack pose = new PoseStack();
            ShockWaveFx.applyTilt(pose, List.of(spell), EffectManager.getCameraPos(), 0.5f);
            Vector3f p = pose.m_85850_().m_252922_().transformDirection(new Vector3f(0, 0, -1));
            if (Math.abs(p.y) > 0.01f) ahead = p;
        }
        assertNotNull(ahead, "the wave reached the watcher");
        // The blast lies ahead: the nose goes up, so what is ahead drops on screen.
        assertTrue(ahead.y < 0f, "ahead moved to y=" + ahead.y);
    }
}
