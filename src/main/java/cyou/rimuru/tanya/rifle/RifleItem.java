/*
 * The rifle: charges while the player uses it; on release (server side) it fires the Explosion
 * Formula at the point the player looks at, with the held ticks as the charge. Charges shorter than
 * ShotMath.MIN_CHARGE_TICKS ticks do not fire.
 */
package cyou.rimuru.tanya.rifle;

import cyou.rimuru.rimulib.skill.Tuning;
import cyou.rimuru.tanya.shot.ExplosionFormula;
import cyou.rimuru.tanya.shot.ShotMath;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class RifleItem extends class_1792 {

    /** Long enough that a charge never ends by itself. */
    private static final int MAX_USE_TICKS = 72000;
    /** How far the aim looks for a block. */
    private static final double AIM_RANGE = 512.0;
    /** Power 1, damage 20, not erasing. */
    private static final Tuning DEFAULT_TUNING = new Tuning(1.0F, 20.0F, false);

    public RifleItem(class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        user.method_6019(hand);
        return class_1269.field_21466;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return MAX_USE_TICKS;
    }

    @Override
    public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        if (world.method_8608() || !(user instanceof class_3222 player)) return false;
        int heldTicks = method_7881(stack, user) - remainingUseTicks;
        if (heldTicks < ShotMath.MIN_CHARGE_TICKS) return false;
        class_243 eye = player.method_33571();
        class_243 end = eye.method_1019(player.method_5720().method_1021(AIM_RANGE));
        class_3965 hit = player.method_51469().method_17742(new class_3959(eye, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
        boolean aimHitBlock = hit.method_17783() != class_239.class_240.field_1333;
        ExplosionFormula.fire(player, heldTicks, DEFAULT_TUNING, aimHitBlock ? hit.method_17784() : end, aimHitBlock);
        return true;
    }
}
