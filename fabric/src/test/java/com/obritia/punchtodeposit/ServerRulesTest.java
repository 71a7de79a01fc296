/*
 * Checks the server's transfer rules by sending mod payloads through TestGame.send, which hands
 * each payload to the server and runs one tick. Each test then reads chests, inventory slots,
 * dropped item entities, chat messages or payloads sent back. The player stands at (0.5, 64, 0.5),
 * and containers sit a block or so away unless reach or search distance is under test. Several
 * tests change static PunchToDepositConfig fields, so those fields are reset after each test.
 * Small helpers build shulker box items with contents, list those contents and mark stacks locked.
 */
package com.obritia.punchtodeposit;

import static com.obritia.punchtodeposit.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritia.punchtodeposit.network.ModPackets;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on. */
class ServerRulesTest {
    /**
     * JUnit creates a new instance of this class for each test method by default, so every test
     * starts its own server, world and player here.
     */
    private final TestGame game = TestGame.start();
    private final Inventory inv = game.player.getInventory();
    private final BlockPos pos = new BlockPos(1, 64, 0);

    /**
     * Runs after every test, so a setting switched off in one test, such as keepHand or
     * enableChestFinder, does not carry into the next one through the shared static fields.
     */
    @AfterEach
    void resetConfig() {
        TestGame.resetConfig();
    }

    /**
     * Builds one shulker box item whose container component holds the given stacks in order;
     * called with no arguments, it gives an empty box that still carries the component.
     */
    private static ItemStack shulker(ItemStack... contents) {
        ItemStack box = stack(Items.SHULKER_BOX, 1);
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(contents)));
        return box;
    }

    /**
     * Copies the box's container into 27 slots, the size of a shulker box, and prints only the
     * non-empty stacks: an empty or componentless box reads "[]", and one holding cobblestone
     * reads "[5 minecraft:cobblestone]".
     */
    private static String contents(ItemStack box) {
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        return items.stream().filter(s -> !s.isEmpty()).toList().toString();
    }

    /**
     * Sets the custom data tag ptd_locked and replaces any custom data the stack had; this marks
     * stacks placed straight into a chest, since ToggleItemLockPayload is sent with an inventory
     * slot index.
     */
    private static ItemStack locked(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("ptd_locked", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void keepHandSparesTheHeldStackOnlyWhileAnotherMatches() {
        ChestBlockEntity chest = game.chest(pos);
        // Slot 0 is the selected slot, so its 10 diamonds are the held stack, and slot 5 holds a
        // second matching stack.
        inv.setItem(0, stack(Items.DIAMOND, 10));
        inv.setItem(5, stack(Items.DIAMOND, 20));

        // With Keep Hand at its default, a bulk deposit moves the 20 from slot 5 into chest slot 0
        // and leaves the held 10.
        game.send(new ModPackets.DepositPayload(pos, true));
        assertEquals(10, inv.getItem(0).getCount());
        assertEquals(20, chest.getItem(0).getCount());

        // The held stack is now the only diamond left, so a single deposit empties it even with
        // Keep Hand on.
        game.send(new ModPackets.DepositPayload(pos, false));
        assertTrue(inv.getItem(0).isEmpty(), "the only stack left is deposited");

        // With Keep Hand off, a single deposit takes just the held stack: slot 0 empties while the
        // 20 in slot 5 stay.
        PunchToDepositConfig.keepHand = false;
        inv.setItem(0, stack(Items.DIAMOND, 10));
        inv.setItem(5, stack(Items.DIAMOND, 20));
        game.send(new ModPackets.DepositPayload(pos, false));
        assertTrue(inv.getItem(0).isEmpty());
        assertEquals(20, inv.getItem(5).getCount());
    }

    @Test
    void lockedStacksNeverMove() {
        ChestBlockEntity chest = game.chest(pos);
        // Keep Hand is off, so the held slot 0 moves freely and only the lock on slot 5 decides
        // what stays behind.
        PunchToDepositConfig.keepHand = false;
        inv.setItem(0, stack(Items.DIAMOND, 10));
        inv.setItem(5, stack(Items.DIAMOND, 20));
        game.send(new ModPackets.ToggleItemLockPayload(5));

        game.send(new ModPackets.DepositPayload(pos, true));
        assertEquals(20, inv.getItem(5).getCount());
        assertEquals(10, chest.getItem(0).getCount());

        // For a locked stack inside the chest, the bulk withdraw takes only the unlocked 10 from
        // chest slot 0, giving 1 + 10 = 11 in slot 0, and the locked 30 stay in slot 26.
        chest.setItem(26, locked(stack(Items.DIAMOND, 30)));
        inv.setItem(0, stack(Items.DIAMOND, 1));
        game.send(new ModPackets.WithdrawPayload(pos, true, false));
        assertEquals(30, chest.getItem(26).getCount());
        assertEquals(11, inv.getItem(0).getCount());
    }

    @Test
    void shulkerItemsStayOutOfShulkerBoxesAndGiveUpTheirContents() {
        game.server.overworld().setBlock(pos, Blocks.SHULKER_BOX.defaultBlockState(), 3);
        ShulkerBoxBlockEntity box = (ShulkerBoxBlockEntity) game.server.overworld().getBlockEntity(pos);
        // With the empty slot 8 selected, the hand is empty, so the bulk deposit into the shulker
        // box block moves what it may: the empty shulker item stays out, and only the 10 diamonds
        // land in box slot 0.
        inv.setSelectedSlot(8);
        inv.setItem(0, shulker());
        inv.setItem(1, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(pos, true));
        assertEquals("10 minecraft:diamond", box.getItem(0).toString());
        assertTrue(box.getItem(1).isEmpty());
        assertEquals(Items.SHULKER_BOX, inv.getItem(0).getItem());

        BlockPos chestPos = new BlockPos(-1, 64, 0);
        ChestBlockEntity chest = game.chest(chestPos);
        inv.setSelectedSlot(0);
        inv.setItem(0, stack(Items.DIAMOND, 10));
        // The player holds 10 diamonds, and a shulker item in slot 3 carries 8 diamonds and 5
        // cobblestone; the bulk deposit takes the held stack and the box's diamonds, 10 + 8 = 18,
        // and leaves the cobblestone inside.
        inv.setItem(3, shulker(stack(Items.DIAMOND, 8), stack(Items.COBBLESTONE, 5)));
        game.send(new ModPackets.DepositPayload(chestPos, true));
        assertEquals(18, chest.getItem(0).getCount(), "bulk drains inventory shulkers of the held item");
        assertEquals("[5 minecraft:cobblestone]", contents(inv.getItem(3)));

        // The player now holds a shulker with 10 diamonds and 5 cobblestone; a single deposit
        // gives up only the item the chest already holds, so chest slot 0 goes from 18 to 28.
        inv.setItem(0, shulker(stack(Items.DIAMOND, 10), stack(Items.COBBLESTONE, 5)));
        game.send(new ModPackets.DepositPayload(chestPos, false));
        assertEquals(28, chest.getItem(0).getCount(), "a held shulker gives only what the chest holds");
        assertEquals("[5 minecraft:cobblestone]", contents(inv.getItem(0)));
        // A bulk deposit with the same shulker held then moves cobblestone too, and chest slot 1
        // ends with exactly 5.
        game.send(new ModPackets.DepositPayload(chestPos, true));
        assertEquals("5 minecraft:cobblestone", chest.getItem(1).toString());
    }

    @Test
    void emptyHandDepositsDumpMatchesOrEverythingSortedById() {
        ChestBlockEntity chest = game.chest(pos);
        // This one cobblestone decides what a single empty-hand deposit may move.
        chest.setItem(0, stack(Items.COBBLESTONE, 1));
        inv.setSelectedSlot(8);
        inv.setItem(0, stack(Items.ENDER_PEARL, 16));
        inv.setItem(1, stack(Items.DIAMOND, 10));
        inv.setItem(2, stack(Items.COBBLESTONE, 5));

        // A single deposit with an empty hand moves only what the chest already holds: 1 + 5 = 6
        // cobblestone, with nothing landing in slot 1.
        game.send(new ModPackets.DepositPayload(pos, false));
        assertEquals(6, chest.getItem(0).getCount());
        assertTrue(chest.getItem(1).isEmpty());

        // With smart sort on, the bulk deposit places diamonds before ender pearls, even though
        // the pearls sit in the earlier inventory slot.
        game.send(new ModPackets.DepositPayload(pos, true));
        assertEquals(Items.DIAMOND, chest.getItem(1).getItem());
        assertEquals(Items.ENDER_PEARL, chest.getItem(2).getItem());

        // With smart sort off, a fresh chest receives stacks in inventory order, so the pearls
        // from slot 0 come first.
        PunchToDepositConfig.smartSortOnBulkDeposit = false;
        BlockPos other = new BlockPos(-1, 64, 0);
        ChestBlockEntity unsorted = game.chest(other);
        inv.setItem(0, stack(Items.ENDER_PEARL, 16));
        inv.setItem(1, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(other, true));
        assertEquals(Items.ENDER_PEARL, unsorted.getItem(0).getItem());
    }

    @Test
    void bulkWithdrawFillsInventoryShulkersFirstAndDropsTheOverflow() {
        ChestBlockEntity chest = game.chest(pos);
        chest.setItem(0, stack(Items.DIAMOND, 20));
        inv.setItem(0, stack(Items.DIAMOND, 1));
        inv.setItem(1, shulker());
        // Slot 0 holds a single diamond and slot 1 an empty shulker; the bulk withdraw puts all 20
        // chest diamonds into the shulker and leaves the held stack at 1.
        game.send(new ModPackets.WithdrawPayload(pos, true, false));
        assertEquals("[20 minecraft:diamond]", contents(inv.getItem(1)));
        assertEquals(1, inv.getItem(0).getCount());

        // Fills every main-inventory slot except slot 0 with full cobblestone stacks, which also
        // replaces the shulker in slot 1, so only slot 0 has room.
        for (int i = 1; i < 36; i++) inv.setItem(i, stack(Items.COBBLESTONE, 64));
        chest.setItem(0, stack(Items.DIAMOND, 64));
        chest.setItem(1, stack(Items.DIAMOND, 64));
        // Of the 128 diamonds, 63 top slot 0 up from 1 to 64, and the other 65 are dropped as item
        // entities.
        game.send(new ModPackets.WithdrawPayload(pos, true, false));
        assertEquals(64, inv.getItem(0).getCount());
        int dropped = StreamSupport.stream(game.server.overworld().getAllEntities().spliterator(), false)
                .filter(e -> e instanceof ItemEntity).mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
        assertEquals(65, dropped);
    }

    @Test
    void emptyHandWithdrawTakesTheLastSlotAndAHeldShulkerAbsorbs() {
        ChestBlockEntity chest = game.chest(pos);
        chest.setItem(0, stack(Items.COBBLESTONE, 10));
        chest.setItem(1, stack(Items.DIAMOND, 20));
        chest.setItem(26, stack(Items.ENDER_PEARL, 3));
        inv.setSelectedSlot(8);
        // With the empty slot 8 selected, a single withdraw takes the stack in the chest's last
        // slot, the 3 pearls in slot 26, into inventory slot 0 and leaves the diamonds in slot 1.
        game.send(new ModPackets.WithdrawPayload(pos, false, false));
        assertEquals(3, inv.getItem(0).getCount());
        assertEquals(20, chest.getItem(1).getCount());

        // While a shulker holding 1 diamond is held, a single withdraw pours the chest's 20
        // diamonds into it, making 21, and leaves the cobblestone; the later bulk withdraw adds
        // the 10 cobblestone as well.
        inv.setItem(8, shulker(stack(Items.DIAMOND, 1)));
        game.send(new ModPackets.WithdrawPayload(pos, false, false));
        assertEquals("[21 minecraft:diamond]", contents(inv.getItem(8)));
        assertEquals(10, chest.getItem(0).getCount());
        game.send(new ModPackets.WithdrawPayload(pos, true, false));
        assertEquals("[21 minecraft:diamond, 10 minecraft:cobblestone]", contents(inv.getItem(8)));
    }

    @Test
    void outOfReachContainersAreLeftAlone() {
        // The chest is six blocks east of the player's block and the minecart seven blocks south;
        // neither the block deposit nor the entity deposit moves anything.
        BlockPos far = new BlockPos(6, 64, 0);
        ChestBlockEntity chest = game.chest(far);
        MinecartChest cart = new MinecartChest(game.server.overworld());
        cart.setPos(0.5, 64, 7.5);
        game.server.overworld().addFreshEntity(cart);
        inv.setItem(0, stack(Items.DIAMOND, 10));

        game.send(new ModPackets.DepositPayload(far, false));
        game.send(new ModPackets.DepositEntityPayload(cart.getId(), false));

        assertTrue(chest.getItem(0).isEmpty());
        assertTrue(cart.getItem(0).isEmpty());
        assertEquals(10, inv.getItem(0).getCount());
    }

    @Test
    void undoFailuresAreReported() {
        // This undo comes before any transfer.
        game.send(new ModPackets.UndoPayload());
        ChestBlockEntity chest = game.chest(pos);
        inv.setItem(0, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(pos, false));
        // Removing one diamond from the chest after the deposit makes the undo refuse because the
        // contents changed.
        chest.getItem(0).shrink(1);
        game.send(new ModPackets.UndoPayload());

        inv.setItem(0, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(pos, false));
        // Removing the chest block after the deposit makes the undo refuse because the container
        // is gone.
        game.server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        game.send(new ModPackets.UndoPayload());

        ChestBlockEntity other = game.chest(pos);
        other.setItem(0, stack(Items.DIAMOND, 10));
        inv.setItem(0, stack(Items.DIAMOND, 1));
        game.send(new ModPackets.WithdrawPayload(pos, false, false));
        // Clearing the slot that received the withdrawn diamonds leaves nothing in the inventory
        // to put back.
        inv.setItem(0, ItemStack.EMPTY);
        game.send(new ModPackets.UndoPayload());

        // The list holds only these four lines, so the transfers themselves add no chat messages.
        assertEquals(List.of("Nothing to undo", "Undo failed: chest contents changed since then", "Undo failed: chest is gone",
                "Undo failed: you no longer have those items"), game.player.messages.stream().map(m -> m.getString()).toList());
    }

    @Test
    void restockSearchesTheRadiusOrTheViewDistanceAtTheSetInterval() {
        // This chest is 20 blocks east and holds three full diamond stacks; slot 0 is marked and
        // holds 10, so a refill shows as the count reaching 64.
        ChestBlockEntity chest = game.chest(new BlockPos(20, 64, 0));
        for (int i = 0; i < 3; i++) chest.setItem(i, stack(Items.DIAMOND, 64));
        inv.setItem(0, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.MarkRestockSlotPayload(0));

        assertEquals(-1, ticksUntilRefilled(40));
        // Radius 0 makes the search follow the view distance: at 1 the chest is still not found,
        // and at 2 it is.
        PunchToDepositConfig.restockRadius = 0;
        game.server.getPlayerList().setViewDistance(1);
        assertEquals(-1, ticksUntilRefilled(40));
        game.server.getPlayerList().setViewDistance(2);
        assertTrue(ticksUntilRefilled(40) > 0);

        PunchToDepositConfig.restockCheckIntervalTicks = 40;
        inv.getItem(0).setCount(10);
        // The result is unused: this run lets the first refill under the new interval happen, so
        // the next measurement starts just after one, and that refill comes at exactly tick 40.
        ticksUntilRefilled(80);
        inv.getItem(0).setCount(10);
        assertEquals(40, ticksUntilRefilled(80));
    }

    /**
     * Runs up to max server ticks and returns the first tick, counting from 1, at which slot 0
     * holds 64; it returns -1 if none does, and it checks only the count.
     */
    private int ticksUntilRefilled(int max) {
        for (int tick = 1; tick <= max; tick++) {
            game.server.tickServer();
            if (inv.getItem(0).getCount() == 64) return tick;
        }
        return -1;
    }

    @Test
    void chestFinderAnswersAnEmptyHandWithNoResults() {
        game.chest(pos).setItem(0, stack(Items.DIAMOND, 5));
        // The hand is empty, so the finder answers with one result whose item and position list
        // are both empty.
        game.send(new ModPackets.FindChestPayload());
        ModPackets.ChestFinderResultPayload result = game.sent(ModPackets.ChestFinderResultPayload.class).get(0);
        assertTrue(result.queriedItem().isEmpty());
        assertTrue(result.positions().isEmpty());

        // With the finder disabled, a query for a held diamond gets no reply, and the count of
        // result payloads stays at 1.
        PunchToDepositConfig.enableChestFinder = false;
        inv.setItem(0, stack(Items.DIAMOND, 1));
        game.send(new ModPackets.FindChestPayload());
        assertEquals(1, game.sent(ModPackets.ChestFinderResultPayload.class).size());
    }
}
