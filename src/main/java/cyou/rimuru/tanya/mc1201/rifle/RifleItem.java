/*
 * The rifle: held in use to charge, and on release (server side) it traces the gaze along the player's look and
 * fires the Explosion Formula with the ticks held. Shorter holds than SpellMath.MIN_CHARGE_TICKS do not fire.
 */
package cyou.rimuru.tanya.mc1201.rifle;

import cyou.rimuru.rimulib.mc1201.skill.Tuning;
import cyou.rimuru.tanya.mc1201.shot.ExplosionFormula;
import cyou.rimuru.tanya.mc1201.shot.SpellMath;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class RifleItem extends Item {

    /** The rifle's tuning: power 1, damage 20, not erasing. */
    public static final Tuning TUNING = new Tuning(1.0F, 20.0F, false);
    /** How far the gaze is traced on release. */
    private static final double AIM_RANGE = 512.0;

    public RifleItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        int held = m_8105_(stack) - timeLeft;
        if (level.f_46443_ || !(user instanceof ServerPlayer player) || held < SpellMath.MIN_CHARGE_TICKS) {
            return;
        }
        Vec3 eye = player.m_146892_();
        BlockHitResult gaze = level.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(AIM_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        ExplosionFormula.fire(player, held, TUNING, gaze.m_82450_(), gaze.m_6662_() != HitResult.Type.MISS);
    }
}
