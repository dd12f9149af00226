/* Ids of the gravity-attribute modifiers of the lift and sink magic (synced to clients with the attribute). */
package cyou.rimuru.tanya.mc1201.magic;

import java.util.UUID;

public final class GravityModifiers {
    public static final UUID LIFT_ID = UUID.nameUUIDFromBytes("tanya_demo:lift".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    public static final UUID SINK_ID = UUID.nameUUIDFromBytes("tanya_demo:sink".getBytes(java.nio.charset.StandardCharsets.UTF_8));

    private GravityModifiers() {
    }
}
