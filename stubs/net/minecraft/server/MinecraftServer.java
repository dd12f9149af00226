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

    /** tickServer: the Forge server tick events around the level ticks */
    public void m_5705_(java.util.function.BooleanSupplier hasTime) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.START, this));
        forgeLevels.forEach(net.minecraft.server.level.ServerLevel::tickTime);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    /** halt: shutdown begins, isRunning turns false */
    public void m_7570_(boolean waitForServer) {
        forgeRunning = false;
    }

    /** stopServer: posts Forge's ServerStoppingEvent */
    public void m_7041_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent(this));
    }

    /** Adds a level to this server (host). */
    public void addForgeLevel(net.minecraft.server.level.ServerLevel level) {
        forgeLevels.add(level);
    }

    // ---- end of the Forge port's members ----
}
