// Stand-in for Minecraft's Entity: an id, a level, a position, a look to the south and a box of the given width and height.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public abstract class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    protected Level level;
    private final float width, height;
    private Vec3 position = new Vec3(0, 0, 0);

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() {
        Vec3 p = position();
        return BlockPos.containing(p.x, p.y, p.z);
    }

    public AABB getBoundingBox() {
        Vec3 p = position();
        return new AABB(p.x - width / 2, p.y, p.z - width / 2, p.x + width / 2, p.y + height, p.z + width / 2);
    }

    protected double getEyeHeight() { return height * 0.85; }

    public Vec3 getEyePosition() { return position().add(0, getEyeHeight(), 0); }

    // Entities here do not turn: they look south (+Z), level.
    public Vec3 getLookAngle() { return new Vec3(0, 0, 1); }
}
