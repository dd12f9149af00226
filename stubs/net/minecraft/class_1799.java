/* Stand-in for Minecraft's ItemStack (intermediary class_1799). */
package net.minecraft;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null);

    private final class_1792 item;

    public class_1799(class_1792 item) { this.item = item; }

    public class_1792 method_7909() { return item; }
    /**
     * Empty only for a null item here, whereas Minecraft also counts air and a zero count as
     * empty.
     */
    public boolean method_7960() { return item == null; }
    public int method_7935(class_1309 user) { return item == null ? 0 : item.method_7881(this, user); }
    public void method_7930(class_1937 world, class_1309 user, int remainingUseTicks) {
        if (item != null) item.method_7840(this, world, user, remainingUseTicks);
    }
}
