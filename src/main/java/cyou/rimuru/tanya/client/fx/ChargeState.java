/*
 * Whether a player is charging the rifle (using the rifle item) and for how many ticks, taken
 * from the player's item use, so it holds for remote players as well as the local one.
 */
package cyou.rimuru.tanya.client.fx;

import cyou.rimuru.tanya.rifle.RifleItem;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

/** Rifle charge of players, from their item use. */
public final class ChargeState {
    private ChargeState() {
    }

    static boolean isCharging(class_1657 player) {
        return player.method_6115() && isRifle(player.method_6030());
    }

    /** Ticks the rifle has been used, plus the partial tick. */
    static float getChargeTicks(class_1657 player, float partialTick) {
        return player.method_6048() + partialTick;
    }

    public static boolean isRifle(class_1799 stack) {
        return stack.method_7909() instanceof RifleItem;
    }
}
