/*
 * Reads the last shake matrix the renderer applied and the last HUD draw list to check three
 * things: the view's recoil and blast shake, the scope overlay and its distance label, and how
 * each behaves in third person. The euler helper turns a matrix into ZXY Euler angles, so a pitch
 * can be read as its x in radians.
 */
package cyou.rimuru.tanya.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.tanya.client.fx.FxManager;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5498;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: the camera shake rotates the view's matrix stack; the scope HUD and distance label. */
class CameraAndHudTest {

    @Test
    void recoilPitchesTheLocalCastersViewThenTheBlastShakesIt() {
        ClientScene c = new ClientScene(true);
        c.send(1, 8.0F, 64);
        // Eight steps after the shot, the recoil must pitch the view more than 1.5 degrees nose
        // down.
        c.steps(8);
        Vector3f recoil = euler(c.mc.field_1773.lastShake);
        assertTrue(Math.toDegrees(recoil.x) < -1.5, "nose down: " + Math.toDegrees(recoil.x));

        // Fifty steps in all puts the scene after the detonation's flash.
        c.steps(42);
        class_4587 stack = new class_4587();
        // A fresh stack receives only the shake, at partial tick 0.5; any rotation above 1e-3
        // radians counts as shaken.
        FxManager.applyShake(stack, 0.5F);
        assertTrue(euler(stack.method_23760().method_23761()).length() > 1.0E-3, "the detonation's flash shakes the view");
        c.leave();
    }

    @Test
    void noRecoilInThirdPerson() {
        ClientScene c = new ClientScene(true);
        // The client is shared by every test in the JVM, so finally restores first person even
        // when an assertion fails.
        c.mc.field_1690.perspective = class_5498.field_26665;
        try {
            c.send(1, 8.0F, 64);
            c.steps(8);
            // Only the windup's jitter is left.
            assertTrue(Math.abs(Math.toDegrees(euler(c.mc.field_1773.lastShake).x)) < 0.5);
        } finally {
            c.mc.field_1690.perspective = class_5498.field_26664;
            c.leave();
        }
    }

    @Test
    void chargingTheRifleRaisesTheScopeAndLabelsTheSightedDistance() {
        ClientScene c = new ClientScene(true);
        c.step();
        assertTrue(c.mc.field_1773.lastHud.drawn.isEmpty());
        // The server caster starts charging the rifle in its main hand; three steps later the
        // scope is up.
        c.caster.method_5998(class_1268.field_5808).method_7909().method_7836(c.s.world, c.caster, class_1268.field_5808);
        c.steps(3);
        List<class_332.Drawn> drawn = c.mc.field_1773.lastHud.drawn;
        // Only the count matters: more than 72 * 7 = 504 quads.
        assertTrue(drawn.stream().filter(d -> d.kind().equals("quad")).count() > 72 * 7, "mask, rim and crosshair");
        // The label is drawn last, after the scope's quads.
        class_332.Drawn label = drawn.get(drawn.size() - 1);
        assertEquals("60 m", label.text());
        // Centred 10 px under the sighted point, which is straight ahead: the middle of the 427x240 GUI.
        assertEquals(213 - 12, label.points()[0], 2.0F);
        assertEquals(120 + 10, label.points()[1], 2.0F);

        c.mc.field_1690.perspective = class_5498.field_26665;
        // One step in third person refills lastHud; switching back at once keeps later steps in
        // first person.
        c.step();
        c.mc.field_1690.perspective = class_5498.field_26664;
        drawn = c.mc.field_1773.lastHud.drawn;
        assertFalse(drawn.stream().anyMatch(d -> d.kind().equals("quad")), "no scope in third person");
        // Without the quads, the label is the first thing drawn.
        assertEquals("60 m", drawn.get(0).text());
        c.leave();
    }

    private static Vector3f euler(Matrix4f m) {
        return m.getUnnormalizedRotation(new Quaternionf()).getEulerAnglesZXY(new Vector3f());
    }
}
