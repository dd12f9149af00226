/* Stand-in for Minecraft's RegistryKey (intermediary class_5321). */
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /**
     * Not interned, unlike Minecraft's keys.
     */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value(), id);
    }
}
