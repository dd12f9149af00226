/* Stand-in for Minecraft's FluidState (intermediary class_3610). */
package net.minecraft;

public final class class_3610 {
    static final class_3610 EMPTY = new class_3610(true);

    private final boolean empty;

    class_3610(boolean empty) { this.empty = empty; }

    public boolean method_15769() { return empty; }
}
