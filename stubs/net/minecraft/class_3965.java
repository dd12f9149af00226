/* Stand-in for Minecraft's BlockHitResult (intermediary class_3965). */
package net.minecraft;

/**
 * Carries no hit side or block position, unlike Minecraft's.
 */
public class class_3965 extends class_239 {
    private final boolean missed;

    public class_3965(class_243 pos, boolean missed) {
        super(pos);
        this.missed = missed;
    }

    @Override
    public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
}
