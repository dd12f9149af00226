/*
 * Stand-in for Minecraft's LivingEntity (intermediary class_1309): health (damage lowers it),
 * attributes, and using an item: the use time left counts down once per tick until released.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final float maxHealth;
    private float health;
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 activeItem = class_1799.field_8037;
    private int useTimeLeft;

    public class_1309(class_1937 world, String name, float width, float height, float maxHealth) {
        super(world, name, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float method_6032() { return health; }
    public float method_6063() { return maxHealth; }
    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, maxHealth)); }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0.0F; }

    /** damage: lowers health; false when dead or invulnerable. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        if (!method_5805() || method_5655()) return false;
        method_6033(health - amount);
        return true;
    }

    public double method_45325(class_1320 attribute) { return attribute.defaultValue(); }

    public boolean method_6128() { return false; }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : class_1799.field_8037; }
    public void method_6122(class_1268 hand, class_1799 stack) { if (hand == class_1268.field_5808) mainHand = stack; }

    /** setCurrentHand: starts using the stack in that hand. */
    public void method_6019(class_1268 hand) {
        activeItem = method_5998(hand);
        useTimeLeft = activeItem.method_7935(this);
    }

    public boolean method_6115() { return !activeItem.method_7960() && useTimeLeft > 0; }
    public class_1799 method_6030() { return activeItem; }
    public int method_6048() { return method_6115() ? activeItem.method_7935(this) - useTimeLeft : 0; }

    /** stopUsingItem: releases the item, which learns the use time left. */
    public void method_6075() {
        if (method_6115()) activeItem.method_7930(world, this, useTimeLeft);
        activeItem = class_1799.field_8037;
        useTimeLeft = 0;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_6115()) useTimeLeft--;
    }

    // ---- client members (Fabric client) ----
    private final Map<class_1320, class_1324> attributeInstances = new HashMap<>();

    /** getAttributeInstance: the instance holding that attribute's modifiers. */
    public class_1324 method_5996(class_1320 attribute) {
        return attributeInstances.computeIfAbsent(attribute, a -> new class_1324());
    }

    /** Client copy: takes the attribute modifiers of the server's entity, as attribute sync would. */
    public void mirrorModifiers(class_1309 from) {
        attributeInstances.clear();
        from.attributeInstances.forEach((attribute, instance) -> method_5996(attribute).mirror(instance));
    }

    /** Client copy: takes the item use of the server's entity, as the tracker update would. */
    public void mirrorUse(class_1309 from) {
        activeItem = from.activeItem;
        useTimeLeft = from.useTimeLeft;
    }
}
