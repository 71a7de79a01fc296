// Stand-in for the Bukkit API's org.bukkit.entity.Player (and the HumanEntity it is): a player with
// a 36-slot inventory, an ender chest, a persistent data container kept across sessions, and the
// chat lines and plugin messages it got recorded in `messages` and `pluginMessages`.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<String> pluginMessages = new ArrayList<>();
    private final Server server;
    private final UUID uuid;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(27);
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Inventory open;
    private boolean sneaking;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public boolean isOnline() { return server.getOnlinePlayers().contains(this); }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public PlayerInventory getInventory() { return inventory; }

    public Inventory getEnderChest() { return enderChest; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    /** With nothing open the view is the player's own: 9 crafting and armour slots, then the inventory. */
    public InventoryView getOpenInventory() { return new InventoryView(open != null ? open : new Inventory(9), this); }

    public InventoryView openInventory(Inventory inventory) { open = inventory; return getOpenInventory(); }

    public void updateInventory() {
    }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!source.getServer().getMessenger().isOutgoingChannelRegistered(source, channel))
            throw new IllegalArgumentException("Outgoing channel not registered: " + channel);
        pluginMessages.add(channel + " (" + message.length + " bytes)");
    }
}
