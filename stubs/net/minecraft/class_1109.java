// Stand-in for Minecraft's PositionedSoundInstance (class_1109).
package net.minecraft;

public class class_1109 implements class_1113 {
    public final class_2960 id;
    public final class_3419 category;
    public final float volume;
    public final float pitch;
    public final class_1113.class_1114 attenuation;
    public final double x;
    public final double y;
    public final double z;
    public final boolean relative;

    /**
     * Drops random, repeat and delay, which Minecraft's sound instance keeps.
     */
    public class_1109(class_2960 id, class_3419 category, float volume, float pitch, class_5819 random, boolean repeat,
                      int delay, class_1113.class_1114 attenuation, double x, double y, double z, boolean relative) {
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.attenuation = attenuation;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }
}
