/* Stand-in for Minecraft 1.20.1's RandomSource (net.minecraft.util.RandomSource): a java.util.Random underneath. */
package net.minecraft.util;

import java.util.Random;

public class RandomSource {

    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }

    /** nextFloat */
    public float m_188501_() {
        return random.nextFloat();
    }
}
