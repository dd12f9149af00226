/* Stand-in for Minecraft's Random (intermediary class_5819), backed by java.util.Random. */
package net.minecraft;

public class class_5819 {
    private final java.util.Random random;

    public class_5819(long seed) { this.random = new java.util.Random(seed); }

    public long method_43055() { return random.nextLong(); }
    public float method_43057() { return random.nextFloat(); }
    /** create */
    public static class_5819 method_43047() { return new class_5819(System.nanoTime()); }
}
