/* Stand-in for Minecraft 1.20.1's InteractionResultHolder (net.minecraft.world.InteractionResultHolder): a result and an object. */
package net.minecraft.world;

public class InteractionResultHolder<T> {

    private final boolean consumed;
    private final T object;

    private InteractionResultHolder(boolean consumed, T object) {
        this.consumed = consumed;
        this.object = object;
    }

    /** consume */
    public static <T> InteractionResultHolder<T> m_19096_(T object) {
        return new InteractionResultHolder<>(true, object);
    }

    /** pass */
    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>(false, object);
    }

    public boolean consumed() {
        return consumed;
    }

    /** getObject */
    public T m_19095_() {
        return object;
    }
}
