/* Stand-in for Minecraft's sound instance (net.minecraft.client.resources.sounds.SoundInstance). */
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.m_216335_(System.nanoTime());
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
