/*
 * The scope is up while the local player, in first person, charges the rifle.
 */
package cyou.rimuru.tanya.client.fx;

import net.minecraft.class_310;

/** Whether the local player looks through the rifle's scope. */
public final class ScopeState {
    private ScopeState() {
    }

    static boolean isScoped() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && client.field_1690.method_31044().method_31034()
            && ChargeState.isCharging(client.field_1724);
    }
}
