/* Stand-in for Minecraft's plain sound instance (net.minecraft.client.resources.sounds.SimpleSoundInstance). */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    public final ResourceLocation location;
    public final SoundSource source;
    public final float volume, pitch;
    public final SoundInstance.Attenuation attenuation;
    public final double x, y, z;
    public final boolean relative;

    /**
     * The random source, looping flag and delay are dropped here, while Minecraft's
     * SimpleSoundInstance keeps them.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }
}
