// Stand-in for Minecraft's SoundInstance (class_1113).
package net.minecraft;

public interface class_1113 {
    /** createRandom */
    static class_5819 method_43221() {
        return class_5819.method_43047();
    }

    /** getId */
    class_2960 method_4775();

    /** Stand-in for SoundInstance.AttenuationType. */
    enum class_1114 {
        field_5478, field_5476
    }
}
