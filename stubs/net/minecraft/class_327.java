// Stand-in for Minecraft's TextRenderer (class_327): 6 GUI pixels per character.
package net.minecraft;

public class class_327 {
    /** getWidth */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
