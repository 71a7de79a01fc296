// The Paper example (host part, not a stand-in): starts the plugin that plugin.yml on the classpath
// names, has a player without the mod join, sneak-left-click a chest (bulk deposit), sneak-right-click
// it (bulk withdraw) and run /lockitem, and prints the chest, the inventory and the messages.
package com.obritia.punchtodeposit.paperhost;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class ServerLauncher {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = JavaPluginLoader.loadPlugin(server);
        server.getPluginManager().enablePlugin(plugin);
        System.out.println("Enabled " + plugin.getName() + " (" + plugin.getClass().getName() + ")");

        World world = new World();
        Block block = world.getBlockAt(2, 64, 0);
        block.setType(Material.CHEST);
        Inventory chest = ((Container) block.getState()).getInventory();
        chest.setItem(0, new ItemStack(Material.DIAMOND, 5));
        Player alex = new Player(server, "Alex", new Location(world, 0.5, 64, 0.5));
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 20));
        alex.getInventory().setItem(4, new ItemStack(Material.DIAMOND, 12));
        alex.getInventory().setItem(9, new ItemStack(Material.COBBLESTONE, 40));
        server.join(alex);
        server.tick(100); // the hello ping at tick 60 gets no answer: the warning follows at tick 100
        print("Alex joined (no mod), 100 ticks later", chest, alex);

        alex.setSneaking(true);
        server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, block));
        print("Sneak + left click on the chest (bulk deposit)", chest, alex);
        server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, block));
        server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.OFF_HAND)); // then the off hand's
        print("Sneak + right click on the chest (bulk withdraw)", chest, alex);
        server.dispatchCommand(alex, "lockitem");
        print("/lockitem", chest, alex);

        System.out.println("Plugin messages to Alex: " + alex.pluginMessages);
        System.out.println("Chat to Alex:");
        alex.messages.forEach(m -> System.out.println("  " + m));
        System.out.println("Recorded: " + world.recorded.stream().filter(r -> r.startsWith("sound")).count() + " sounds, "
                + world.recorded.stream().filter(r -> r.startsWith("particle")).count() + " particles");
    }

    private static void print(String step, Inventory chest, Player player) {
        System.out.println(step + ":\n  chest     " + chest + "\n  inventory " + player.getInventory());
    }
}
