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

    private final java.util.List<net.minecraft.server.level.ServerLevel> forgeLevels = new java.util.ArrayList<>();
    private boolean forgeRunning = true;

    /** isRunning: false once shutdown has begun */
    public boolean m_130010_() {
        return forgeRunning;
    }

    /** getAllLevels */
    public Iterable<net.minecraft.server.level.ServerLevel> m_129785_() {
        return forgeLevels;
    }

    /** Adds a level to this server (host). */
    public void addForgeLevel(net.minecraft.server.level.ServerLevel level) {
        forgeLevels.add(level);
    }

    // ---- end of the Forge port's members ----
}
