// Stand-in for Minecraft's CollisionContext: what a shape is asked for; only the empty context here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
