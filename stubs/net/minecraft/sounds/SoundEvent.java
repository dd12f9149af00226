/* Stand-in for Minecraft's sound event (net.minecraft.sounds.SoundEvent): a sound id. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent: the hearing range grows with the volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }
}
