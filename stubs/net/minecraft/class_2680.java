/* Stand-in for Minecraft's BlockState (intermediary class_2680): air, a solid block or a fluid. */
package net.minecraft;

public final class class_2680 {
    public static final class_2680 AIR = new class_2680("air", false, class_3610.EMPTY);
    public static final class_2680 STONE = new class_2680("stone", true, class_3610.EMPTY);
    public static final class_2680 WATER = new class_2680("water", false, new class_3610(false));

    private final String name;
    private final boolean solid;
    private final class_3610 fluid;

    private class_2680(String name, boolean solid, class_3610 fluid) {
        this.name = name;
        this.solid = solid;
        this.fluid = fluid;
    }

    public boolean method_51366() { return solid; }
    /**
     * Only this AIR constant counts as air, whereas Minecraft also counts cave air and void air.
     */
    public boolean method_26215() { return this == AIR; }
    public class_3610 method_26227() { return fluid; }

    @Override
    public String toString() { return name; }
}
