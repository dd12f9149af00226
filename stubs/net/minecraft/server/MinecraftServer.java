/*
 * Stand-in for Minecraft's server (net.minecraft.server.MinecraftServer). Both ports use this class
 * name: the Fabric port's members (intermediary names) and the Forge port's (SRG names) each keep
 * to their own part below. Plain: only what the mod's code and the example hosts ask of a server.
 */
package net.minecraft.server;

public class MinecraftServer {

    // ---- Fabric port (intermediary names) ----

    // ---- end of the Fabric port's members ----

    // ---- Forge port (SRG names) ----

    // ---- end of the Forge port's members ----
}
