/*
 * Stand-in for Minecraft's client level (net.minecraft.client.multiplayer.ClientLevel): the client's
 * copy of a level. Its blocks are the mirrored level's chunks; its entities, players and time are
 * its own (kept in step by the host, as packets would). Overworld shading, day time = game time; light from
 * its blocks (sky light 15 with nothing solid above, no block light).
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    private final Level mirrored;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final DimensionType dimensionType = new DimensionType(true);
    public float rainLevel, thunderLevel;

    public ClientLevel(Level mirrored) {
        super(true, mirrored.m_141937_(), mirrored.m_151558_() - mirrored.m_141937_());
        this.mirrored = mirrored;
    }

    @Override
    public LevelChunk chunkAt(int cx, int cz) {
        return mirrored.chunkAt(cx, cz);
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof AbstractClientPlayer p) out.add(p);
        }
        return out;
    }

    /** getChunkSource */
    @Override
    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    /** getShade: overworld face shading */
    public float m_7717_(Direction direction, boolean shade) {
        if (!shade) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    /** getBrightness: sky light 15 where nothing solid is above the position in its column, else 0; block light 0 */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return 0;
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) {
            if (m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_280555_()) return 0;
        }
        return 15;
    }

    /** getDayTime: no daylight cycle of its own, so it follows the game time */
    public long m_46468_() {
        return m_46467_();
    }

    /** getRainLevel */
    public float m_46722_(float partialTick) {
        return rainLevel;
    }

    /** getThunderLevel */
    public float m_46661_(float partialTick) {
        return thunderLevel;
    }

    /** dimensionType */
    public DimensionType m_6042_() {
        return dimensionType;
    }

    /** playLocalSound: a positional sound through the client's sound manager */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound.m_11660_(), source, volume, pitch,
                f_46441_, false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
