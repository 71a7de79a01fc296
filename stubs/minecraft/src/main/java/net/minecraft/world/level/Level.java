// Stand-in for Minecraft's Level: chunks of blocks and block entities, entities by id, block events and the sounds played (recorded, not played).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Level {
    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private final Map<Long, LevelChunk> chunks;
    private final Map<Integer, Entity> entities;
    private final RandomSource random = RandomSource.create();
    public final List<PlayedSound> sounds = new ArrayList<>();

    protected Level() {
        this(new HashMap<>(), new LinkedHashMap<>());
    }

    // A level that sees the same chunks and entities as another one.
    protected Level(Level shared) {
        this(shared.chunks, shared.entities);
    }

    private Level(Map<Long, LevelChunk> chunks, Map<Integer, Entity> entities) {
        this.chunks = chunks;
        this.entities = entities;
    }

    public boolean isClientSide() { return false; }

    // The server running this level; none on the client.
    public MinecraftServer getServer() { return null; }

    public RandomSource getRandom() { return random; }

    public boolean hasChunk(int chunkX, int chunkZ) { return chunks.containsKey(chunkKey(chunkX, chunkZ)); }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new LevelChunk());
    }

    private static long chunkKey(int chunkX, int chunkZ) { return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL); }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    /**
     * Ignores the flags and always returns true, where Minecraft uses the flags for neighbour
     * updates and client syncing and returns false when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Iterable<Entity> getAllEntities() { return entities.values(); }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(pos, sound, source, volume, pitch));
    }

    /**
     * Runs the event at once, where Minecraft's server level queues it until the end of the tick.
     */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockEntity blockEntity = getBlockEntity(pos);
        if (getBlockState(pos).getBlock() == block && blockEntity != null) blockEntity.triggerEvent(id, param);
    }

    // Walks the ray in small steps and stops in the first block that is not air.
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 step = to.subtract(from.x, from.y, from.z);
        for (int i = 0; i <= 400; i++) {
            Vec3 point = from.add(step.scale(i / 400.0));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!getBlockState(pos).isAir()) return new BlockHitResult(point, Direction.UP, pos, false);
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }
}
