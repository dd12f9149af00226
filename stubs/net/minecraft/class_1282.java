/* Stand-in for Minecraft's DamageSource (intermediary class_1282). */
package net.minecraft;

public class class_1282 {
}
