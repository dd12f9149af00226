/* Stand-in for Minecraft's DamageSource (intermediary class_1282). */
package net.minecraft;

public class class_1282 {
    private final String type;
    private final class_1297 attacker;

    public class_1282(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String getType() { return type; }
    public class_1297 method_5529() { return attacker; }
}
