/* Stand-in for Minecraft 1.20.1's GameRules (net.minecraft.world.level.GameRules): boolean rules by key. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {

    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true); // RULE_MOBGRIEFING

    private final Map<Key<BooleanValue>, Boolean> values = new HashMap<>();

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    /** Sets a boolean rule (host). */
    public void setBoolean(Key<BooleanValue> key, boolean value) {
        values.put(key, value);
    }

    /**
     * Keys compare by identity here; Minecraft's keys compare by their id.
     */
    public static final class Key<T> {

        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class BooleanValue {
    }
}
