/* Stand-in for Minecraft's screen base (net.minecraft.client.gui.screens.Screen): only its presence matters. */
package net.minecraft.client.gui.screens;

public class Screen {
}
