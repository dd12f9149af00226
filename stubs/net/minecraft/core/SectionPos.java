/* Stand-in for Minecraft 1.20.1's SectionPos (net.minecraft.core.SectionPos): block to section coordinates. */
package net.minecraft.core;

public final class SectionPos {

    private SectionPos() {
    }

    /** blockToSectionCoord(double) */
    public static int m_235865_(double v) {
        return m_123171_((int) Math.floor(v));
    }

    /** blockToSectionCoord(int) */
    public static int m_123171_(int v) {
        return v >> 4;
    }
}
