/* Stand-in for Minecraft's RaycastContext (intermediary class_3959) with ShapeType and FluidHandling. */
package net.minecraft;

public class class_3959 {
    final class_243 start, end;
    final class_242 fluid;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.fluid = fluid;
    }

    public enum class_3960 { field_17558 } // COLLIDER

    public enum class_242 { field_1348, field_1347 } // NONE, ANY
}
