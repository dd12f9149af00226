/*
 * Stand-in for Minecraft 1.20.1's LivingEntity (net.minecraft.world.entity.LivingEntity): health, attributes (with the
 * entity gravity Forge adds to every living entity), hurt lowers health.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public abstract class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private final ItemStack[] hands = {ItemStack.EMPTY};
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;

    protected LivingEntity(Level level, String name, float width, float height, double maxHealth) {
        super(level, name, width, height);
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_));
        attributes.put(Attributes.f_22278_, new AttributeInstance(Attributes.f_22278_));
        attributes.put(ForgeMod.ENTITY_GRAVITY.get(), new AttributeInstance(ForgeMod.ENTITY_GRAVITY.get()));
        attributes.get(Attributes.f_22276_).m_22100_(maxHealth);
        health = (float) maxHealth;
    }

    /** getAttribute (null when the entity has none) */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attributes.get(attribute).m_22135_();
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    /** isFallFlying */
    public boolean m_21255_() {
        // Always false here; Minecraft reads the entity's gliding flag.
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || !m_6084_()) {
            return false;
        }
        // Damage lowers health by the full amount at once here, with no armour, effects or hurt
        // cooldown as in Minecraft.
        health = Math.max(0.0F, health - amount);
        return true;
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    /** startUsingItem */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) {
            useItem = stack;
            useItemRemaining = stack.m_41720_().m_8105_(stack);
        }
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** releaseUsingItem: the item learns how many ticks were left */
    public void m_21253_() {
        if (m_6117_()) {
            ItemStack stack = useItem;
            int left = useItemRemaining;
            // The use state is cleared before the item's release hook runs; in Minecraft the hook
            // runs while the item is still in use.
            useItem = ItemStack.EMPTY;
            useItemRemaining = 0;
            stack.m_41720_().m_5551_(stack, m_9236_(), this, left);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When use runs out, this only empties the use item; Minecraft calls the item's finish-use
        // hook.
        if (m_6117_() && --useItemRemaining <= 0) {
            useItem = ItemStack.EMPTY;
        }
    }

    /** Every attribute instance of the entity (host: what attribute sync copies). */
    public Collection<AttributeInstance> attributes() {
        return attributes.values();
    }

    /** getTicksUsingItem */
    public int m_21252_() {
        return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }
}
