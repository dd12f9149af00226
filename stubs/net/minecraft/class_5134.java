/* Stand-in for Minecraft's EntityAttributes (intermediary class_5134). */
package net.minecraft;

public final class class_5134 {
    private class_5134() {}

    public static final class_1320 field_23718 = new class_1320("knockback_resistance", 0.0);
    /** GRAVITY */
    public static final class_1320 field_49078 = new class_1320("gravity", 0.08);
}
