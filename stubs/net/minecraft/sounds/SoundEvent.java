/* Stand-in for Minecraft's sound event (net.minecraft.sounds.SoundEvent): a sound id, optionally with a variable range. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;
    private final boolean variableRange;

    private SoundEvent(ResourceLocation location, boolean variableRange) {
        this.location = location;
        this.variableRange = variableRange;
    }

    /** createVariableRangeEvent: the hearing range grows with the volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location, true);
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }
}
