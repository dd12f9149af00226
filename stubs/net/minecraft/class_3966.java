/* Stand-in for Minecraft's EntityHitResult (intermediary class_3966). */
package net.minecraft;

public class class_3966 extends class_239 {
    public class_3966(class_243 pos) {
        super(pos);
    }

    @Override
    public class_240 method_17783() { return class_240.field_1331; }
}
