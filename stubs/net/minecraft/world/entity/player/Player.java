/* Stand-in for Minecraft 1.20.1's Player (net.minecraft.world.entity.player.Player): a named living entity with abilities and an item in use. */
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final Abilities abilities = new Abilities();
    private boolean spectator;

    protected Player(Level level, String name) {
        super(level, name, 0.6F, 1.8F, 20.0);
        this.eyeHeight = 1.62F;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }
}
