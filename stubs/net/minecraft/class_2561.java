/* Stand-in for Minecraft's Text (intermediary class_2561); getString is brigadier's Message name. */
package net.minecraft;

public class class_2561 {
    private final String text;

    private class_2561(String text) { this.text = text; }

    public static class_2561 method_30163(String text) { return new class_2561(text); }

    public String getString() { return text; }
}
