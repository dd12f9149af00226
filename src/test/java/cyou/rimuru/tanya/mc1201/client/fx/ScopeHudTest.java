/*
 * Checks the scope overlay while the caster uses the rifle. In first person a frame draws the mask
 * and rings through BufferUploader plus one distance label. In third person only the label
 * remains, and after m_21253_ nothing is drawn.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferUploader;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;

class ScopeHudTest {

    @Test
    void chargingInFirstPersonShowsTheScopeMaskAndTheDistanceLabel() {
        ClientScene s = ClientScene.connect("caster");
        s.player().m_6672_(InteractionHand.MAIN_HAND);
        s.ticks(2);
        s.frame();
        GuiGraphics g = s.mc.f_91063_.lastGui;
        // 72 mask wedges, 6 rings of 72, three bars, the post and the centre line.
        assertEquals(72 + 6 * 72 + 5, BufferUploader.drawn.size());
        assertEquals(1, g.strings.size());
        assertEquals("60 m", g.strings.get(0).text());
        // Under the aim point, which is the screen centre, and centred on the text.
        assertEquals(214 - 12, g.strings.get(0).x(), 1);
        assertEquals(120 + 10, g.strings.get(0).y(), 1);

        s.mc.f_91066_.cameraType = CameraType.THIRD_PERSON_BACK;
        s.frame();
        // The camera type is reset right after the frame, so later frames in this test run in
        // first person again.
        s.mc.f_91066_.cameraType = CameraType.FIRST_PERSON;
        assertTrue(BufferUploader.drawn.isEmpty(), "no scope from outside");
        assertEquals(1, s.mc.f_91063_.lastGui.strings.size(), "the label stays");

        s.player().m_21253_();
        s.tick();
        s.frame();
        assertTrue(BufferUploader.drawn.isEmpty());
        assertTrue(s.mc.f_91063_.lastGui.strings.isEmpty());
    }
}
