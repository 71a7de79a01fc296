// Stand-in for the Bukkit API's org.bukkit.block.Block: a block of a world; a chest keeps one live
// 27-slot inventory that its states hand out.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private Inventory inventory;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        inventory = type == Material.CHEST ? new Inventory(27) : null;
    }

    public BlockState getState() { return inventory != null ? new Container(inventory) : new BlockState(); }
}
