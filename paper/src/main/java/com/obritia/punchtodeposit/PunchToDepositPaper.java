/*
 * Runs as the server-side partner of a client mod: it reads deposit, withdraw and item-lock
 * requests from plugin message channels and passes chest work to PaperStorageHandler. A player
 * counts as modded once any message arrives on a registered incoming channel, and is forgotten on
 * quit. Each join sends a hello ping, then checks the set 40 ticks later. Players not in that set
 * instead get sneak-click chest actions, a chat hint and /lockitem. A byte flag in the player's
 * persistent data turns all of this off, and locks are a byte flag plus a lore line on the item.
 */
package com.obritia.punchtodeposit;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public final class PunchToDepositPaper extends JavaPlugin implements PluginMessageListener, Listener {

    /**
     * Assigned in onEnable, so both are null until the plugin is enabled.
     */
    public static NamespacedKey lockKey, disabledKey;
    /**
     * Only holds players online now: entries are added when a message arrives and removed on quit,
     * so each join is detected again.
     */
    private final Set<UUID> moddedPlayers = new HashSet<>();

    @Override
    public void onEnable() {
        lockKey = new NamespacedKey(this, "ptd_locked");
        disabledKey = new NamespacedKey(this, "ptd_disabled");

        // Register incoming channels listening from the client mod
        this.getServer().getMessenger().registerIncomingPluginChannel(this, "punchtodeposit:deposit", this);
        this.getServer().getMessenger().registerIncomingPluginChannel(this, "punchtodeposit:withdraw", this);
        this.getServer().getMessenger().registerIncomingPluginChannel(this, "punchtodeposit:toggle_item_lock", this);

        // The hello channel is both outgoing and incoming, so the mod can answer the join ping on
        // the same channel, and that answer marks the player as modded.
        this.getServer().getMessenger().registerIncomingPluginChannel(this, "punchtodeposit:hello", this);
        this.getServer().getMessenger().registerOutgoingPluginChannel(this, "punchtodeposit:hello");

        // Without this registration none of the @EventHandler methods below would fire.
        this.getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("PunchToDeposit Paper Companion is ALIVE!");
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte @NotNull [] message) {
        // Recorded before the disabled check, so a disabled modded player still skips the
        // non-modded fallbacks and the join hint.
        moddedPlayers.add(player.getUniqueId());

        // Disabled players are marked as modded but their requests are dropped.
        if (player.getPersistentDataContainer().has(disabledKey, PersistentDataType.BYTE)) return;

        // Create the ByteArrayDataInput for easy reading
        ByteArrayDataInput in = ByteStreams.newDataInput(message);

        // Receiving a Deposit request
        if (channel.equals("punchtodeposit:deposit")) {
            // Payload is an 8-byte packed position followed by one boolean. A shorter message
            // makes the read throw instead of returning a value.
            long pos = in.readLong();
            boolean isBulk = in.readBoolean();

            // This performs all the Paper-side chest/item manipulation
            PaperStorageHandler.handleDeposit(player, pos, isBulk);
        }

        else if (channel.equals("punchtodeposit:withdraw")) {
            long pos = in.readLong();
            boolean isBulk = in.readBoolean();
            PaperStorageHandler.handleWithdraw(player, pos, isBulk);
        }

        else if (channel.equals("punchtodeposit:toggle_item_lock")) {
            int slotId = in.readInt();
            // Bounds check against the open view; for example, with 46 slots only ids 0 to 45
            // pass.
            if (slotId < 0 || slotId >= player.getOpenInventory().countSlots()) return;
            ItemStack clicked = player.getOpenInventory().getItem(slotId);
            // The result is ignored, so this path sends the player no confirmation.
            toggleItemLock(clicked);
        }

    }

    // ==========================================
    // JOIN & QUIT EVENTS
    // ==========================================

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Both tasks keep this reference, so each one checks isOnline before using it.
        final Player player = event.getPlayer();

        // 1. Send a "PING" to see if they are modded.
        getServer().getScheduler().runTaskLater(this, () -> {
            if (player.isOnline()) {
                // The empty payload is just a probe; only the reply matters.
                player.sendPluginMessage(this, "punchtodeposit:hello", new byte[0]);
            }
        }, 60L); // 60 ticks = 3 seconds

        // 2. Schedule the Shame Check
        // Wait 5 seconds (100 ticks) so a plugin message from the mod can update our 'moddedPlayers' set first.
        getServer().getScheduler().runTaskLater(this, () -> {
            // The player may have left during the 100 ticks.
            if (!player.isOnline()) return;

            if (!moddedPlayers.contains(player.getUniqueId())) {
                // Checked at run time, so running /cd off within the first five seconds also stops
                // the hint.
                if (player.getPersistentDataContainer().has(disabledKey, PersistentDataType.BYTE)) return;

                // Send the message!
                player.sendMessage(ChatColor.RED + "===================================");
                player.sendMessage(ChatColor.GOLD + "Hey! You don't have the PunchToDeposit Mod!");
                player.sendMessage(ChatColor.YELLOW + "You can still use limited features:");
                player.sendMessage(ChatColor.AQUA + " - Sneak + Left-Click Chest: " + ChatColor.WHITE + "Bulk Deposit");
                player.sendMessage(ChatColor.AQUA + " - Sneak + Right-Click Chest: " + ChatColor.WHITE + "Bulk Withdraw");
                player.sendMessage(ChatColor.AQUA + " - /lockitem command: " + ChatColor.WHITE + "Lock Item");
                player.sendMessage(ChatColor.GRAY + "Type /cd off to hide this and disable the mod!");
                player.sendMessage(ChatColor.RED + "===================================");
            }
        }, 100L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Clean up memory when they leave so the Set doesn't get massive
        UUID uuid = event.getPlayer().getUniqueId();
        moddedPlayers.remove(uuid);
    }

    // ==========================================
    // NON-MODDED PLAYER CHEST INTERACTIONS
    // ==========================================

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (player.getPersistentDataContainer().has(disabledKey, PersistentDataType.BYTE)) return;
        // Modded players send these actions over the channels, so handling them here too would run
        // them twice.
        if (moddedPlayers.contains(player.getUniqueId())) return;
        if (!player.isSneaking()) return; // Don't run unless sneaking

        Block block = event.getClickedBlock();
        if (block == null) return;

        // Only continue if the sniffer finds a compatible container
        if (PaperStorageHandler.sniffOutContainer(player, block.getLocation()) == null) return;

        // Cancel block breaking/opening GUI
        event.setCancelled(true);
        // Paper fires the event once for each hand; the off hand's one is only cancelled.
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Pack coordinates into a 64-bit Long (X: 26 bits, Z: 26 bits, Y: 12 bits)
        long packedPos = ((long)(block.getX() & 0x3FFFFFF) << 38) |
                ((long)(block.getY() & 0xFFF)) |
                ((long)(block.getZ() & 0x3FFFFFF) << 12);

        // PHYSICAL actions on a container end here with the event already cancelled and nothing
        // handled.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            PaperStorageHandler.handleDeposit(player, packedPos, true);
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            PaperStorageHandler.handleWithdraw(player, packedPos, true);
        }
    }

    // ==========================================
    // COMMANDS & UI INTERACTIONS
    // ==========================================

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-player senders such as the console fall through to false, which makes Bukkit print
        // the command's usage.
        if (sender instanceof Player player) {
            // /cd on OR /cd off
            if (command.getName().equalsIgnoreCase("cd")) {
                // Only the first argument is read; a missing or unknown one shows the usage text.
                if (args.length > 0 && args[0].equalsIgnoreCase("off")) {
                    // Stored on the player, so the choice survives rejoining.
                    player.getPersistentDataContainer().set(disabledKey, PersistentDataType.BYTE, (byte) 1);
                    player.sendMessage(ChatColor.RED + "PunchToDeposit is now DISABLED for you");
                    return true;
                } else if (args.length > 0 && args[0].equalsIgnoreCase("on")) {
                    player.getPersistentDataContainer().remove(disabledKey);
                    player.sendMessage(ChatColor.GREEN + "PunchToDeposit is now ENABLED for you");
                    return true;
                } else {
                    player.sendMessage(ChatColor.YELLOW + "Usage: /cd <on|off>");
                    return true;
                }
            }

            // /lockitem
            if (command.getName().equalsIgnoreCase("lockitem")) {
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (hand.getType() == Material.AIR) {
                    player.sendMessage(ChatColor.RED + "You have to hold an item in your hand!");
                    return true;
                }
                // False means the item has no meta; nothing is sent then.
                if (toggleItemLock(hand)) player.sendMessage(ChatColor.GREEN + "Item lock toggled!");
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The clicker's own flag decides, whoever owns the inventory.
        if (event.getWhoClicked().getPersistentDataContainer().has(disabledKey, PersistentDataType.BYTE)) return;

        // Middle Click Locking
        if (event.getClick() == ClickType.MIDDLE) {
            ItemStack clicked = event.getCurrentItem();
            // Cancelled only when a lock toggled, so middle-clicking an empty slot keeps its
            // vanilla effect.
            if (toggleItemLock(clicked)) {
                event.setCancelled(true);
            }
        }
    }

    // ==========================================
    // SHARED LOGIC (Lore Hack)
    // ==========================================

    private boolean toggleItemLock(ItemStack clicked) {
        // Returning false tells callers nothing changed.
        if (clicked == null || clicked.getType() == Material.AIR) return false;
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) return false;

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();

        // The persistent flag decides the state; the lore line is only what players see, so a
        // missing lore line still unlocks correctly.
        if (meta.getPersistentDataContainer().has(lockKey, PersistentDataType.BYTE)) {
            meta.getPersistentDataContainer().remove(lockKey);
            // Removes only the first lore entry that matches exactly.
            lore.remove(ChatColor.YELLOW + "" + ChatColor.BOLD + "Locked");
        } else {
            meta.getPersistentDataContainer().set(lockKey, PersistentDataType.BYTE, (byte) 1);
            lore.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "Locked");
        }

        meta.setLore(lore);
        // getItemMeta hands out a copy, so changes reach the stack only when it is written back
        // here.
        clicked.setItemMeta(meta);
        return true;
    }
}
