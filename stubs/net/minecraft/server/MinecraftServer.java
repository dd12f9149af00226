/*
 * Stand-in for Minecraft's server (net.minecraft.server.MinecraftServer). Both ports use this class
 * name: the Fabric port's members (intermediary names) and the Forge port's (SRG names) each keep
 * to their own part below. Plain: only what the mod's code and the example hosts ask of a server.
 */
package net.minecraft.server;

public class MinecraftServer {

    // ---- Fabric port (intermediary names) ----
    private final java.util.List<net.minecraft.class_3218> fabricWorlds = new java.util.ArrayList<>();
    private boolean fabricRunning = true;

    public void fabricAddWorld(net.minecraft.class_3218 world) { fabricWorlds.add(world); }

    /** isRunning: false once shutdown has begun. */
    public boolean method_3806() { return fabricRunning; }

    /** tick: the worlds tick, then Fabric's END_SERVER_TICK listeners run (what its mixin does). */
    public void method_3748(java.util.function.BooleanSupplier hasTimeLeft) {
        for (net.minecraft.class_3218 world : fabricWorlds) world.method_18765();
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** shutdown: stops running, then Fabric's SERVER_STOPPING listeners run. */
    public void method_3782() {
        fabricRunning = false;
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
    }

    // ---- end of the Fabric port's members ----

    // ---- Forge port (SRG names) ----

    private final java.util.List<net.minecraft.server.level.ServerLevel> forgeLevels = new java.util.ArrayList<>();
    private boolean forgeRunning = true;

    /** isRunning: false once shutdown has begun */
    public boolean m_130010_() {
        return forgeRunning;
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
