/* Stand-in for Minecraft's ServerWorld (intermediary class_3218): a world on a server, with game rules. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_1928 gameRules = new class_1928();

    public class_3218(MinecraftServer server, int bottomY, int topSolidY, int chunkRadius) {
        super(false, bottomY, topSolidY, chunkRadius);
        this.server = server;
        server.fabricAddWorld(this);
    }

    public MinecraftServer method_8503() { return server; }
    public class_3215 method_14178() { return chunkManager; }
    public class_1928 method_64395() { return gameRules; }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p && !p.method_31481()) players.add(p);
        return players;
    }

    /** One world tick: the game time advances and every entity ticks. */
    public void method_18765() {
        time++;
        for (class_1297 e : List.copyOf(entities)) if (!e.method_31481()) e.method_5773();
    }
}
