// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of a world. Its blocks are
// read from the world it mirrors; mirror() copies game time, entity positions (keeping the last
// ones for lerping), rotations, velocities (except the client's own player's), attribute modifiers
// and removals by entity id, as the server's updates would. Light: sky light 15 where nothing solid
// stands at or above a position in its column, block light 0.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_1937 source;
    private final class_631 chunkManager = new class_631(this);
    /** random */
    public final class_5819 field_9229 = new class_5819(0L);

    public class_638(class_1937 source, int bottomY, int topSolidY, int chunkRadius) {
        super(true, bottomY, topSolidY, chunkRadius);
        this.source = source;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return source.method_8320(pos);
    }

    public void mirror() {
        time = source.method_8510();
        for (class_1297 entity : entities) {
            class_1297 from = source.method_8469(entity.method_5628());
            entity.updateLastPosition();
            if (from == null) {
                entity.method_31472();
                continue;
            }
            class_243 pos = from.method_73189();
            entity.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            entity.method_36456(from.method_36454());
            entity.method_36457(from.method_36455());
            if (entity != class_310.method_1551().field_1724) {
                // The client moves its own player; others take the server's velocity.
                entity.method_18799(from.method_18798());
            }
            if (entity instanceof class_1309 living && from instanceof class_1309 server) {
                living.method_6033(server.method_6032());
                living.method_6122(class_1268.field_5808, server.method_5998(class_1268.field_5808));
                living.mirrorUse(server);
                living.mirrorModifiers(server);
            }
        }
    }

    /** getLightLevel */
    public int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9282) {
            return 0;
        }
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int y = pos.method_10264(); y <= method_31607() + 383; y++) {
            if (method_8320(cursor.method_10103(pos.method_10263(), y, pos.method_10260())).method_51366()) {
                return 0;
            }
        }
        return 15;
    }

    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entities;
    }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_742 player && !entity.method_31481()) {
                players.add(player);
            }
        }
        return players;
    }

    /** playSoundClient: plays a positioned sound through the client's sound manager. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume,
                            float pitch, boolean useDistance) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound.comp_3319(), category, volume, pitch,
            field_9229, false, 0, class_1113.class_1114.field_5476, x, y, z, false));
    }

    /** getTimeOfDay: the day time starts at 6000 (noon) and runs with the game time. */
    public long method_8532() {
        return 6000L + time;
    }

    /** game time */
    public long method_75260() {
        return time;
    }

    /** getDimension: the overworld has sky light. */
    public class_2874 method_8597() {
        return new class_2874(true);
    }

    /** getRainGradient: clear weather */
    public float method_8430(float partialTick) {
        return 0.0F;
    }

    /** getThunderGradient: clear weather */
    public float method_8478(float partialTick) {
        return 0.0F;
    }

    /** getChunkManager */
    public class_631 method_2935() {
        return chunkManager;
    }

    /** getBrightness(Direction, shaded): the overworld's face shading. */
    public float method_24852(class_2350 direction, boolean shaded) {
        if (!shaded) {
            return 1.0F;
        }
        return switch (direction) {
            case field_11036 -> 1.0F;
            case field_11033 -> 0.5F;
            case field_11043, field_11035 -> 0.8F;
            default -> 0.6F;
        };
    }
}
