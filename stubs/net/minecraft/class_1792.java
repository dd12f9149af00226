/* Stand-in for Minecraft's Item (intermediary class_1792) and its Settings (class_1793). */
package net.minecraft;

public class class_1792 {
    public class_1792(class_1793 settings) {}

    /** use */
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) { return class_1269.field_5811; }

    /** getMaxUseTime */
    public int method_7881(class_1799 stack, class_1309 user) { return 0; }

    /** onStoppedUsing */
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { return false; }

    public static class class_1793 {
        /**
         * These Settings methods ignore their arguments, whereas Minecraft's Settings keep them.
         */
        public class_1793 method_7889(int maxCount) { return this; }
        public class_1793 method_63686(class_5321<class_1792> key) { return this; }
    }
}
