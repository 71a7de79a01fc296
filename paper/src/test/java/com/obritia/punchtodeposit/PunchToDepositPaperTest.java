/*
 * Drives the Paper plugin through the inputs a server gives it: plugin messages on the
 * punchtodeposit channels, block and inventory clicks as events, commands, joins, quits and ticks.
 * start gives each test a new Server and World, a chest at coordinates negative on every axis, and
 * the player Alex joined beside it. send and toggleLock write raw bytes as the mod's client packs
 * them, while modSend encodes through the mod's own codecs. Results are read from inventory
 * toString forms, item counts, lore, recorded sounds and drops, and the messages each player
 * received.
 */
package com.obritia.punchtodeposit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.obritia.punchtodeposit.network.ModPackets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plugin as the stand-in server drives it: plugin.yml, channels, events, commands and ticks. */
class PunchToDepositPaperTest {
    /**
     * These are the first two of the eight warning lines a player without the mod receives; tests
     * compare only this head.
     */
    static final List<String> WARNING_HEAD = List.of("§c===================================", "§6Hey! You don't have the PunchToDeposit Mod!");
    /**
     * This is how the plugin's hello ping is recorded in a player's pluginMessages: the channel
     * with an empty body.
     */
    static final String HELLO = "punchtodeposit:hello (0 bytes)";
    static final Logger PLUGIN_LOG = Logger.getLogger("PunchToDeposit");

    static {
        PLUGIN_LOG.setLevel(Level.WARNING); // no "ALIVE" line per test
    }

    final Server server = new Server();
    final World world = new World();
    final Block chestBlock = world.getBlockAt(-5, -60, -300000); // negative on every axis
    Inventory chest;
    Player alex;
    Inventory inv;

    @BeforeEach
    void start() throws Exception {
        // The plugin is enabled first, so Alex's join below already reaches its listeners and is
        // counted for pings.
        server.getPluginManager().enablePlugin(JavaPluginLoader.loadPlugin(server));
        chestBlock.setType(Material.CHEST);
        chest = ((Container) chestBlock.getState()).getInventory();
        alex = join("Alex");
        inv = alex.getInventory();
    }

    Player join(String name) {
        // Players stand at the chest's height, one block from its centre along z.
        Player player = new Player(server, name, new Location(world, -4.5, -60, -299998.5));
        server.join(player);
        return player;
    }

    /** BlockPos.asLong, as the mod's client packs a position: X bits 38-63, Z 12-37, Y 0-11. */
    static long pack(int x, int y, int z) {
        // Each field is masked to its width before shifting, so a negative value keeps only its
        // two's-complement low bits and never spills into the next field. For example, pack(-1,
        // -1, -1) sets all 64 bits and gives -1L, while pack(0, 1, 0) gives 1.
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    void send(Player player, String channel, boolean bulk) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // A deposit or withdraw body is one long position and one boolean for bulk, nine bytes in
        // all.
        out.writeLong(pack(chestBlock.getX(), chestBlock.getY(), chestBlock.getZ()));
        out.writeBoolean(bulk);
        server.getMessenger().dispatchIncomingMessage(player, "punchtodeposit:" + channel, out.toByteArray());
    }

    void toggleLock(int slot) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // A lock body is a single int: a raw slot number of the player's open view.
        out.writeInt(slot);
        server.getMessenger().dispatchIncomingMessage(alex, "punchtodeposit:toggle_item_lock", out.toByteArray());
    }

    PlayerInteractEvent click(Action action, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(alex, action, block);
        server.getPluginManager().callEvent(event);
        return event;
    }

    InventoryClickEvent middleClick(int rawSlot) {
        // rawSlot counts through the currently open view, so tests open the chest first when they
        // mean its slots.
        InventoryClickEvent event = new InventoryClickEvent(alex.getOpenInventory(), rawSlot, ClickType.MIDDLE);
        server.getPluginManager().callEvent(event);
        return event;
    }

    static int count(Inventory inventory, Material type) {
        int n = 0;
        // Empty slots come back as null and are skipped, and the amounts of every matching stack
        // are summed.
        for (ItemStack s : inventory.getContents()) if (s != null && s.getType() == type) n += s.getAmount();
        return n;
    }

    static ItemStack locked(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        // A byte 1 under the plugin's lockKey is the mark isItemLocked and the move rules are
        // checked against.
        meta.getPersistentDataContainer().set(PunchToDepositPaper.lockKey, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    static ItemStack shulker(ItemStack... contents) {
        // Items go into the box's block state, then the state into the meta and the meta into the
        // stack, in that order, so the stack carries the contents; shulker() with no arguments
        // gives an empty box.
        ItemStack box = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
        ShulkerBox state = (ShulkerBox) meta.getBlockState();
        for (int i = 0; i < contents.length; i++) state.getInventory().setItem(i, contents[i]);
        meta.setBlockState(state);
        box.setItemMeta(meta);
        return box;
    }

    static Inventory contents(ItemStack shulker) {
        // Reads the contents back through the same meta and block-state chain.
        return ((ShulkerBox) ((BlockStateMeta) shulker.getItemMeta()).getBlockState()).getInventory();
    }

    // ---- channels, hello ping and warning, quit ----

    @Test
    void channelsDepositWithdrawAndToggleLockReadTheClientsBytes() {
        // Slot 0 is the held stack. A bulk deposit sends every other diamond stack, here slot 5's
        // 20, and leaves the stone; the withdraw then brings them back, 64 + 20 = 84.
        inv.setItem(0, new ItemStack(Material.DIAMOND, 64));
        inv.setItem(5, new ItemStack(Material.DIAMOND, 20));
        inv.setItem(9, new ItemStack(Material.STONE, 30));

        send(alex, "deposit", true); // every diamond stack but the held one
        assertEquals(20, count(chest, Material.DIAMOND));
        assertEquals("{0=64 DIAMOND, 9=30 STONE}", inv.toString());

        send(alex, "withdraw", false);
        assertEquals("{}", chest.toString());
        assertEquals(84, count(inv, Material.DIAMOND));

        chest.setItem(3, new ItemStack(Material.COBBLESTONE, 8));
        alex.openInventory(chest); // raw slots: chest 0-26, player main 27-53, hotbar 54-62
        toggleLock(3);
        // Raw slot 27 is the first main-inventory slot, inventory index 9, whose lore is checked
        // below.
        toggleLock(27);
        toggleLock(63); // past the view: ignored
        assertTrue(PaperStorageHandler.isItemLocked(chest.getItem(3)));
        assertEquals(List.of("§e§lLocked"), inv.getItem(9).getItemMeta().getLore());
        // A second toggle clears both the mark and the lore line.
        toggleLock(3);
        assertFalse(PaperStorageHandler.isItemLocked(chest.getItem(3)));
        assertFalse(chest.getItem(3).getItemMeta().hasLore());
    }

    /** Sends what the mod's client sends: the payload written by the mod's own codec. */
    <T> void modSend(String channel, StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        server.getMessenger().dispatchIncomingMessage(alex, "punchtodeposit:" + channel, bytes);
    }

    @Test
    void theModsPayloadsReachTheSameChestFlagsAndSlot() {
        BlockPos pos = new BlockPos(chestBlock.getX(), chestBlock.getY(), chestBlock.getZ());
        inv.setItem(0, new ItemStack(Material.DIAMOND, 64));
        inv.setItem(5, new ItemStack(Material.DIAMOND, 20));

        modSend("deposit", ModPackets.DepositPayload.CODEC, new ModPackets.DepositPayload(pos, true));
        assertEquals(20, count(chest, Material.DIAMOND));
        chest.setItem(10, new ItemStack(Material.DIAMOND, 64));
        modSend("withdraw", ModPackets.WithdrawPayload.CODEC, new ModPackets.WithdrawPayload(pos, false, true));
        // The withdraw takes back the 64 just placed in slot 10 and leaves the 20 deposited
        // before, since 84 - 64 = 20.
        assertEquals(20, count(chest, Material.DIAMOND));

        // With no container open, raw slot 36 is the first hotbar slot, inventory index 0.
        modSend("toggle_item_lock", ModPackets.ToggleItemLockPayload.CODEC, new ModPackets.ToggleItemLockPayload(36));
        assertTrue(PaperStorageHandler.isItemLocked(inv.getItem(0)));
    }

    @Test
    void helloPingAt60TicksAndWarningAt100OnlyForPlayersThatSentNothing() {
        Player bea = join("Bea");
        server.tick(59);
        assertEquals(List.of(), alex.pluginMessages);
        server.tick(1);
        assertEquals(List.of(HELLO), alex.pluginMessages);
        assertEquals(List.of(HELLO), bea.pluginMessages);

        server.getMessenger().dispatchIncomingMessage(bea, "punchtodeposit:hello", new byte[0]); // the mod's empty reply
        server.tick(39);
        assertEquals(List.of(), alex.messages);
        server.tick(1);
        assertEquals(8, alex.messages.size());
        assertEquals(WARNING_HEAD, alex.messages.subList(0, 2));
        assertEquals(List.of(), bea.messages);
    }

    @Test
    void quitForgetsTheModdedPlayerAndStopsPendingPings() {
        // Alex answers at once, and Bea quits at tick 30, before her ping at 60, so she gets none.
        // Alex, counted as modded, gets no warning by tick 100.
        server.getMessenger().dispatchIncomingMessage(alex, "punchtodeposit:hello", new byte[0]);
        Player bea = join("Bea");
        server.tick(30);
        server.quit(bea);
        server.tick(70);
        server.quit(alex);
        assertEquals(List.of(), bea.pluginMessages);
        assertEquals(List.of(), bea.messages);
        assertEquals(List.of(), alex.messages);

        // After rejoining, Alex gets a second hello and, without a reply, the warning at tick 100,
        // so quitting cleared the modded mark.
        server.join(alex); // must answer again before counting as modded
        server.tick(100);
        assertEquals(List.of(HELLO, HELLO), alex.pluginMessages);
        assertEquals(WARNING_HEAD, alex.messages.subList(0, 2));
    }

    // ---- sneak + click on a container without the mod ----

    @Test
    void sneakLeftClickDepositsAndSneakRightClickWithdrawsInBulk() {
        // Only a sneaking click on a container is taken over and cancelled; unsneaking, or on
        // plain stone, the event passes and nothing moves. The deposit keeps the held 10 and sends
        // slot 1's 5, the withdraw merges them back into slot 0, and the stone never moves.
        inv.setItem(0, new ItemStack(Material.DIAMOND, 10));
        inv.setItem(1, new ItemStack(Material.DIAMOND, 5));
        inv.setItem(9, new ItemStack(Material.STONE, 7));
        Block stone = world.getBlockAt(0, 0, 0);
        stone.setType(Material.STONE);

        assertFalse(click(Action.LEFT_CLICK_BLOCK, chestBlock).isCancelled()); // not sneaking
        alex.setSneaking(true);
        assertFalse(click(Action.LEFT_CLICK_BLOCK, stone).isCancelled());
        assertEquals("{}", chest.toString());

        assertTrue(click(Action.LEFT_CLICK_BLOCK, chestBlock).isCancelled());
        assertEquals("{0=5 DIAMOND}", chest.toString());
        assertTrue(click(Action.RIGHT_CLICK_BLOCK, chestBlock).isCancelled());
        assertEquals("{}", chest.toString());
        assertEquals("{0=15 DIAMOND, 9=7 STONE}", inv.toString());
        assertEquals(6, world.recorded.stream().filter(r -> r.startsWith("sound")).count()); // three per bulk move

        Block ender = world.getBlockAt(-5, -60, -299999);
        ender.setType(Material.ENDER_CHEST);
        // An ender chest block deposits into the player's own ender inventory, and with only the
        // held diamond stack left, all 15 move there.
        click(Action.LEFT_CLICK_BLOCK, ender); // the player's own ender inventory
        assertEquals("{0=15 DIAMOND}", alex.getEnderChest().toString());
    }

    // ---- /cd, /lockitem, middle click ----

    @Test
    void cdTurnsThePluginOffAndOnAndShowsItsUsage() {
        // A bare cd shows the usage, off sets disabledKey in the player's data, and ON clears it,
        // so the argument ignores case.
        server.dispatchCommand(alex, "cd");
        server.dispatchCommand(alex, "cd off");
        assertTrue(alex.getPersistentDataContainer().has(PunchToDepositPaper.disabledKey, PersistentDataType.BYTE));
        server.dispatchCommand(alex, "cd ON");
        assertFalse(alex.getPersistentDataContainer().has(PunchToDepositPaper.disabledKey, PersistentDataType.BYTE));
        assertEquals(List.of("§eUsage: /cd <on|off>", "§cPunchToDeposit is now DISABLED for you",
                "§aPunchToDeposit is now ENABLED for you"), alex.messages);

        List<String> console = new ArrayList<>();
        assertFalse(server.dispatchCommand(console::add, "cd off")); // not a player: plugin.yml's usage
        assertEquals(List.of("/cd <on|off>"), console);
    }

    @Test
    void lockitemAndMiddleClickToggleTheLock() {
        // lockitem with an empty hand only complains; with an item held it toggles the lock and
        // adds the lore line.
        server.dispatchCommand(alex, "lockitem");
        inv.setItem(0, new ItemStack(Material.DIAMOND, 3));
        server.dispatchCommand(alex, "lockitem");
        assertEquals(List.of("§cYou have to hold an item in your hand!", "§aItem lock toggled!"), alex.messages);
        assertTrue(PaperStorageHandler.isItemLocked(inv.getItem(0)));
        assertEquals(List.of("§e§lLocked"), inv.getItem(0).getItemMeta().getLore());

        alex.openInventory(chest);
        assertTrue(middleClick(54).isCancelled()); // hotbar slot 0
        assertFalse(PaperStorageHandler.isItemLocked(inv.getItem(0)));
        assertFalse(middleClick(0).isCancelled()); // empty chest slot

        chest.setItem(0, new ItemStack(Material.STONE, 2));
        // A left click is neither cancelled nor turned into a toggle; only the middle button
        // toggles a lock.
        InventoryClickEvent left = new InventoryClickEvent(alex.getOpenInventory(), 0, ClickType.LEFT);
        server.getPluginManager().callEvent(left);
        assertFalse(left.isCancelled());
        assertFalse(PaperStorageHandler.isItemLocked(chest.getItem(0)));
    }

    // ---- The rules ----

    @Test
    void packedPositionsDecodeBackToTheirBlockWithNegativeCoordinates() {
        // These are the extremes of each field: x and z run from -33554432 to 33554431 in 26 bits,
        // and y from -2048 to 2047 in 12 bits. assertSame needs decodeBlockPos to land on the very
        // Block the world returns for those coordinates.
        int[][] positions = {{-1, -1, -1}, {-33554432, -2048, 33554431}, {33554431, 2047, -33554432}, {-5, -60, -300000}};
        for (int[] p : positions) {
            assertSame(world.getBlockAt(p[0], p[1], p[2]), PaperStorageHandler.decodeBlockPos(alex, pack(p[0], p[1], p[2])).getBlock());
        }
    }

    @Test
    void lockedStacksNeverMove() {
        // A locked stack stays put every way: it is left out of an empty-hand bulk deposit, left
        // in the chest by a bulk withdraw, and a locked shulker's contents are not taken out. The
        // 4 stone go out and come back, while the 7 diamonds never leave.
        inv.setItem(1, locked(new ItemStack(Material.DIAMOND, 7)));
        inv.setItem(2, new ItemStack(Material.STONE, 4));
        send(alex, "deposit", true); // empty hand: the whole inventory but the locked stack
        assertEquals("{0=4 STONE}", chest.toString());
        assertEquals(7, count(inv, Material.DIAMOND));

        chest.setItem(5, locked(new ItemStack(Material.COBBLESTONE, 9)));
        send(alex, "withdraw", true);
        assertEquals(9, count(chest, Material.COBBLESTONE));
        assertEquals(0, count(chest, Material.STONE));

        inv.setItem(0, locked(shulker(new ItemStack(Material.DIAMOND, 30))));
        send(alex, "deposit", true);
        assertEquals(30, count(contents(inv.getItem(0)), Material.DIAMOND));
        assertEquals(0, count(chest, Material.DIAMOND));

        chest.setItem(0, locked(new ItemStack(Material.DIAMOND, 2)));
        inv.setItem(0, new ItemStack(Material.DIAMOND, 3));
        send(alex, "deposit", false); // merged into no chest stack whose custom data differs
        // The 3 diamonds take the empty slot 1 instead of joining the locked 2 in slot 0, and slot
        // 1 stays unlocked.
        assertEquals("{0=2 DIAMOND, 1=3 DIAMOND, 5=9 COBBLESTONE}", chest.toString());
        assertTrue(PaperStorageHandler.isItemLocked(chest.getItem(0)));
        assertFalse(PaperStorageHandler.isItemLocked(chest.getItem(1)));
    }

    @Test
    void withdrawnStacksThatDoNotFitAreDroppedAtThePlayer() {
        ItemStack lockedDiamond = locked(new ItemStack(Material.DIAMOND, 1));
        inv.setItem(35, lockedDiamond); // counted as room by the capacity rule, but not similar
        // Slot 0 is the one empty slot, and slots 1 to 34 are full of cobblestone.
        for (int i = 1; i < 35; i++) inv.setItem(i, new ItemStack(Material.COBBLESTONE, 64));
        chest.setItem(0, new ItemStack(Material.DIAMOND, 64));
        chest.setItem(1, new ItemStack(Material.DIAMOND, 64));
        alex.setSneaking(true);
        click(Action.RIGHT_CLICK_BLOCK, chestBlock); // empty hand, bulk

        // No diamond is lost: the chest's 128 plus the locked 1 make 129 wherever they end, part
        // of it dropped at the player when it does not fit.
        assertEquals(129, count(chest, Material.DIAMOND) + count(inv, Material.DIAMOND) + dropped());
        assertEquals(lockedDiamond, inv.getItem(35));

        world.dropped.clear(); // held plain diamond, chest diamonds with lore: identical, not similar
        inv.setItem(0, new ItemStack(Material.DIAMOND, 1));
        ItemStack withLore = new ItemStack(Material.DIAMOND, 64);
        ItemMeta meta = withLore.getItemMeta();
        meta.setLore(List.of("Mined"));
        withLore.setItemMeta(meta);
        chest.setItem(0, withLore);
        chest.setItem(1, withLore);
        click(Action.RIGHT_CLICK_BLOCK, chestBlock);
        // Again 128 plus the held 1 plus the locked 1 make 130, and the locked diamond is never
        // merged into.
        assertEquals(130, count(chest, Material.DIAMOND) + count(inv, Material.DIAMOND) + dropped());
        assertEquals(lockedDiamond, inv.getItem(35));
    }

    int dropped() {
        // Counts only diamond drops, summed over every dropped stack.
        return world.dropped.stream().filter(s -> s.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void keepHandDepositsAnotherMatchingStackFirst() {
        // With keepHand on, a single deposit takes the matching stack in slot 3 and keeps the held
        // 10; with it off, the held stack goes and slot 3 stays.
        inv.setItem(0, new ItemStack(Material.DIAMOND, 10));
        inv.setItem(3, new ItemStack(Material.DIAMOND, 4));
        send(alex, "deposit", false);
        assertEquals("{0=10 DIAMOND}", inv.toString());
        assertEquals(4, count(chest, Material.DIAMOND));
        // keepHand is static, so finally puts it back for the tests that follow.
        PaperStorageHandler.keepHand = false;
        try {
            inv.setItem(3, new ItemStack(Material.DIAMOND, 4));
            send(alex, "deposit", false);
            assertEquals("{3=4 DIAMOND}", inv.toString());
        } finally {
            PaperStorageHandler.keepHand = true;
        }
    }

    @Test
    void shulkerContentsMoveAndAreWrittenBack() {
        // A held shulker is emptied like an inventory. The single deposit moves only its stone,
        // the type the chest already holds (1 + 5 = 6), and the bulk one moves the 30 diamonds;
        // the new contents are written back into the held box.
        inv.setItem(0, shulker(new ItemStack(Material.DIAMOND, 30), new ItemStack(Material.STONE, 5)));
        chest.setItem(0, new ItemStack(Material.STONE, 1));
        send(alex, "deposit", false); // held shulker, single: only what the chest already holds
        assertEquals("{0=6 STONE}", chest.toString());
        assertEquals("{0=30 DIAMOND}", contents(inv.getItem(0)).toString());
        send(alex, "deposit", true);
        assertEquals("{}", contents(inv.getItem(0)).toString());
        assertEquals(30, count(chest, Material.DIAMOND));

        // Slot 0 is a full stack, so the 30 withdrawn diamonds cannot join it and go to the empty
        // shulker in slot 1.
        inv.setItem(0, new ItemStack(Material.DIAMOND, 64));
        inv.setItem(1, shulker());
        send(alex, "withdraw", true); // into the inventory's shulker first
        assertEquals("{0=30 DIAMOND}", contents(inv.getItem(1)).toString());

        chest.setItem(26, shulker());
        inv.setItem(0, new ItemStack(Material.ENDER_PEARL, 16));
        send(alex, "deposit", true); // into the chest's shulker first
        assertEquals("{0=16 ENDER_PEARL}", contents(chest.getItem(26)).toString());
    }

    @Test
    void cdOffSilencesEveryPart() {
        // Once disabled, sneak clicks and middle clicks pass uncancelled, no warning comes at tick
        // 100, and the deposit and lock packets change nothing. The only message is the
        // confirmation.
        server.dispatchCommand(alex, "cd off");
        inv.setItem(0, new ItemStack(Material.DIAMOND, 10));
        alex.setSneaking(true);
        assertFalse(click(Action.LEFT_CLICK_BLOCK, chestBlock).isCancelled());
        alex.openInventory(chest);
        assertFalse(middleClick(54).isCancelled());
        server.tick(100); // no warning either
        send(alex, "deposit", true);
        toggleLock(54);
        assertEquals("{}", chest.toString());
        assertNull(inv.getItem(0).getItemMeta().getLore());
        assertEquals(List.of("§cPunchToDeposit is now DISABLED for you"), alex.messages);
    }
}
