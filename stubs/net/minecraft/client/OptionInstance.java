/* Stand-in for Minecraft's option value holder (net.minecraft.client.OptionInstance). */
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get */
    public T m_231551_() {
        return value;
    }
}
