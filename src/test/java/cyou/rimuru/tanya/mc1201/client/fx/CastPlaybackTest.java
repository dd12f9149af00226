/*
 * Drives the Forge client scene: fire charges and releases the rifle on the server, and listen
 * ticks the client, recording each sound newly played on tick t as "t id local" for sounds with no
 * attenuation, or else "t id volume". The tests check sound timing for the caster and a remote
 * watcher, and that an effect beyond eight releases the oldest.
 */
package cyou.rimuru.tanya.mc1201.client.fx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.Test;

class CastPlaybackTest {

    /** Sounds heard per client tick after the shot arrives, as "tick id at". */
    private static List<String> listen(ClientScene s, int ticks) {
        List<SoundInstance> played = s.mc.m_91106_().played;
        List<String> heard = new ArrayList<>();
        for (int t = 0; t < ticks; t++) {
            // played keeps growing across ticks, so only the entries after its previous size are
            // this tick's sounds.
            int before = played.size();
            s.tick();
            for (SoundInstance i : played.subList(before, played.size())) {
                SimpleSoundInstance p = (SimpleSoundInstance) i;
                heard.add(t + " " + p.location.m_135815_() + (p.attenuation == SoundInstance.Attenuation.NONE ? " local" : " " + p.volume));
            }
        }
        return heard;
    }

    @Test
    void castPlaysItsSoundsOnItsTicksForTheCasterAndARemoteViewer() {
        ClientScene caster = ClientScene.connect("caster");
        caster.fire(200);
        List<String> heard = listen(caster, 1);
        assertEquals(List.of("0 cast local", "0 cast_local local"), heard);
        // The local caster is in the opening of its shot; a remote viewer never is.
        assertTrue(EffectManager.isInOpening());
        heard = listen(caster, 59);
        // listen restarts counting at 0 and one tick has already passed, so hit 41 here is 42
        // ticks after the shot, as the watcher hears it.
        assertEquals("41 bolt_hit 6.0", heard.get(0), "quarter speed from age 2 to 12: the hit comes 41 ticks later");

        ClientScene watcher = ClientScene.connect("watcher");
        watcher.fire(200);
        List<String> remote = listen(watcher, 60);
        // The watcher hears the cast attenuated, at volume 3.0, instead of as a local sound.
        assertEquals("0 cast 3.0", remote.get(0));
        assertFalse(EffectManager.isInOpening());
        assertTrue(remote.contains("42 bolt_hit 6.0"), remote.toString());
        assertTrue(remote.stream().noneMatch(h -> h.contains("cast_local")));
    }

    @Test
    void theNinthEffectReleasesTheOldestAndFinishedEffectsExpire() {
        ClientScene s = ClientScene.connect("caster");
        s.fire(200);
        SpellFx first = EffectManager.getLatest();
        SpellFx second = null;
        for (int i = 0; i < 8; i++) {
            // Eight more copies make nine effects, so the first is evicted; second is the copy
            // made on the first pass.
            EffectManager.addEffect(first.shot);
            if (i == 0) second = EffectManager.getLatest();
        }
        assertFalse(first.getGround().isActive(), "the oldest effect's debris was released");
        assertTrue(second.getGround().isActive(), "the second effect stays");
        // 470 ticks is past the 420-tick lifetime, so every effect has expired.
        s.ticks(470);
        assertFalse(EffectManager.hasEffects());
        assertTrue(second.isFinished());
    }
}
