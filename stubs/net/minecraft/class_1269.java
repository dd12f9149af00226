/* Stand-in for Minecraft's ActionResult (intermediary class_1269). */
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_21466 = new class_1269(); // CONSUME
    public static final class_1269 field_5811 = new class_1269(); // PASS

    private class_1269() {}
}
