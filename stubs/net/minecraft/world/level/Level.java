/*
 * Stand-in for Minecraft 1.20.1's Level (net.minecraft.world.level.Level), SRG member names: a small block world
 * (loaded chunks over a bottom Y, block states, a block ray clip), its entities, game rules and game time.
 * ServerLevel and a client level extend it.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = new RandomSource(0L); // random
    private final int minY;
    private final int height;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private int lastEntityId;
    private int carvedBlocks;

    protected Level(boolean clientSide, int minY, int height) {
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.height = height;
    }

    /** Next entity id, counting up from 1 in creation order. */
    public int nextEntityId() {
        return ++lastEntityId;
    }

    /** Loads chunk (cx, cz) filled with {@code column} (index y - minY; null or past the end is air). */
    public LevelChunk loadChunk(int cx, int cz, BlockState[] column) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(cx, cz), column);
        chunks.put(key(cx, cz), chunk);
        return chunk;
    }

    /** The loaded chunk or null. */
    public LevelChunk chunkAt(int cx, int cz) {
        return chunks.get(key(cx, cz));
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return null;
    }

    /** players */
    public abstract List<? extends Player> m_6907_();

    /** getChunkSource */
    public abstract ChunkSource m_7726_();

    /** getMinBuildHeight */
    public int m_141937_() {
        return minY;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return minY + height;
    }

    /** getBlockState: air outside loaded chunks and the height range */
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? Blocks.AIR : chunk.m_8055_(pos);
    }

    /** setBlock; counts solid or fluid blocks turned into air */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk == null || pos.m_123342_() < minY || pos.m_123342_() >= minY + height) {
            return false;
        }
        BlockState old = chunk.m_6978_(pos, state, false);
        if (old != null && !old.m_60795_() && state.m_60795_()) {
            carvedBlocks++;
        }
        return old != state;
    }

    /** Blocks turned into air so far (host). */
    public int carvedBlocks() {
        return carvedBlocks;
    }

    /** clip: walks the blocks along the segment to the first solid block (COLLIDER) or fluid (ANY) */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.from(), b = ctx.to();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = boundary(a.f_82479_, x, dx), ty = boundary(a.f_82480_, y, dy), tz = boundary(a.f_82481_, z, dz);
        double ddx = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double ddy = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double ddz = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        double t = 0.0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (t <= 1.0) {
            BlockState state = m_8055_(pos.m_122178_(x, y, z));
            if (ctx.stops(state)) {
                return new BlockHitResult(new Vec3(a.f_82479_ + dx * t, a.f_82480_ + dy * t, a.f_82481_ + dz * t), false);
            }
            if (tx <= ty && tx <= tz) {
                t = tx;
                tx += ddx;
                x += sx;
            } else if (ty <= tz) {
                t = ty;
                ty += ddy;
                y += sy;
            } else {
                t = tz;
                tz += ddz;
                z += sz;
            }
        }
        return new BlockHitResult(b, true);
    }

    private static double boundary(double start, int cell, double d) {
        if (d > 0) {
            return (cell + 1 - start) / d;
        }
        return d < 0 ? (start - cell) / -d : Double.POSITIVE_INFINITY;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Entities in the level, removed ones dropped (host). */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (Entity e : entities()) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    /** getEntities(except, box, filter) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** One tick: entities keep their previous position, then the game time advances. */
    public void tickTime() {
        for (Entity e : new ArrayList<>(entities())) {
            e.m_8119_();
        }
        gameTime++;
    }
}
