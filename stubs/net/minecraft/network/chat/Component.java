/* Stand-in for Minecraft 1.20.1's Component (net.minecraft.network.chat.Component): a plain text. */
package net.minecraft.network.chat;

public interface Component {

    String getString();

    /** literal */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
