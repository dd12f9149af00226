/* Stand-in for Minecraft's sound categories (net.minecraft.sounds.SoundSource). */
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
