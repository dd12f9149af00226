// Stand-in for Minecraft's GameOptions (class_315): view distance and perspective.
package net.minecraft;

public class class_315 {
    public class_5498 perspective = class_5498.field_26664;

    /** getClampedViewDistance */
    public int method_38521() {
        return 12;
    }

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }
}
