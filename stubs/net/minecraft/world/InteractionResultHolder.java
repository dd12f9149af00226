/* Stand-in for Minecraft 1.20.1's InteractionResultHolder (net.minecraft.world.InteractionResultHolder): a result and an object. */
package net.minecraft.world;

public class InteractionResultHolder<T> {

    /** consume */
    public static <T> InteractionResultHolder<T> m_19096_(T object) {
        return new InteractionResultHolder<>();
    }

    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>();
    }
}
