/*
 * Drives each server job by sending the payloads a client would send through the TestGame harness,
 * then checks the resulting chest, inventory, ender and minecart contents, the packets sent back,
 * and recorded sounds, particles and chat messages. JUnit builds a new instance per test, so every
 * test gets a fresh game, player inventory and a chest position at (1, 64, 0). Several tests
 * change static PunchToDepositConfig fields, so the config is reset after each test to keep one
 * test's settings out of the next.
 */
package com.obritia.punchtodeposit;

import static com.obritia.punchtodeposit.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obritia.punchtodeposit.network.ModPackets;

import eu.midnightdust.lib.config.MidnightConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.vehicle.MinecartChest;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test per server job, driven by the payloads a client sends. */
class ServerJobsTest {
    /**
     * Field initializers run in declaration order, so the game must be started before inv reads
     * the player's inventory from it.
     */
    private final TestGame game = TestGame.start();
    private final Inventory inv = game.player.getInventory();
    private final BlockPos pos = new BlockPos(1, 64, 0);

    /**
     * Config fields are static and outlive the test instance; without this reset a change such as
     * keepHand = false would carry into later tests.
     */
    @AfterEach
    void resetConfig() {
        TestGame.resetConfig();
    }

    @Test
    void punchDepositsTheHeldStackWithParticlesSoundAndSync() {
        ChestBlockEntity chest = game.chest(pos);
        inv.setItem(0, stack(Items.DIAMOND, 10));

        game.send(new ModPackets.DepositPayload(pos, false));

        assertEquals("10 minecraft:diamond", chest.getItem(0).toString());
        assertTrue(inv.getItem(0).isEmpty());
        // The first TransferSyncPayload captured by the harness must report the full 10 moved as a
        // deposit.
        ModPackets.TransferSyncPayload sync = game.sent(ModPackets.TransferSyncPayload.class).get(0);
        assertEquals(10, sync.amount());
        assertTrue(sync.isDeposit());
        // Only the first recorded sound on the overworld is checked.
        assertEquals(SoundEvents.ARMOR_EQUIP_LEATHER.value(), game.server.overworld().sounds.get(0).sound());
        // The particles fly toward the punched chest (east of the player), not where the player looks (south).
        ServerLevel.SentParticle particle = game.server.overworld().particles.get(0);
        assertTrue(particle.dx() > 0.1, "particle heads east: " + particle);
    }

    @Test
    void useWithdrawsOneStackOrExactlyOneItem() {
        ChestBlockEntity chest = game.chest(pos);
        chest.setItem(0, stack(Items.DIAMOND, 64));
        chest.setItem(1, stack(Items.DIAMOND, 64));
        // One diamond already in slot 0 gives the withdrawn items a stack to merge into.
        inv.setItem(0, stack(Items.DIAMOND, 1));

        // With the last flag true exactly one item moves: slot 0 goes 1 to 2 and the chest's last
        // filled slot goes 64 to 63.
        game.send(new ModPackets.WithdrawPayload(pos, false, true));
        assertEquals(2, inv.getItem(0).getCount());
        assertEquals(63, chest.getItem(1).getCount());

        // With the flag false a full 64 moves: 62 tops slot 0 up from 2 to 64 and 2 land in slot
        // 1, taken as all 63 from chest slot 1 plus 1 from slot 0, leaving 63 there.
        game.send(new ModPackets.WithdrawPayload(pos, false, false));
        assertEquals(64, inv.getItem(0).getCount());
        assertEquals(2, inv.getItem(1).getCount());
        assertTrue(chest.getItem(1).isEmpty(), "the last slot goes first");
        assertEquals(63, chest.getItem(0).getCount());
    }

    @Test
    void chestMinecartIsReachedByEntityId() {
        MinecartChest cart = new MinecartChest(game.server.overworld());
        cart.setPos(0.5, 64, 2.5);
        game.server.overworld().addFreshEntity(cart);
        inv.setItem(0, stack(Items.DIAMOND, 10));

        // The cart is addressed by its entity id rather than a block position, since an entity has
        // no fixed BlockPos.
        game.send(new ModPackets.DepositEntityPayload(cart.getId(), false));
        assertEquals(10, cart.getItem(0).getCount());

        inv.setItem(0, stack(Items.DIAMOND, 1));
        // The 10 deposited diamonds drop to 9 and the inventory's single diamond becomes 2.
        game.send(new ModPackets.WithdrawEntityPayload(cart.getId(), false, true));
        assertEquals(2, inv.getItem(0).getCount());
        assertEquals(9, cart.getItem(0).getCount());
    }

    @Test
    void enderChestUsesThePlayersEnderInventoryAndDoubleChestsActAsOne() {
        BlockPos ender = new BlockPos(0, 64, 2);
        game.server.overworld().setBlock(ender, Blocks.ENDER_CHEST.defaultBlockState(), 3);
        inv.setItem(0, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(ender, false));
        // Depositing into an ender chest block fills the player's own ender inventory, not a block
        // entity.
        assertEquals(10, game.player.getEnderChestInventory().getItem(0).getCount());

        BlockPos right = new BlockPos(2, 64, 0);
        // LEFT at pos and RIGHT at the position east of it form one double chest.
        game.server.overworld().setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT), 3);
        game.server.overworld().setBlock(right, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.RIGHT), 3);
        ChestBlockEntity rightHalf = (ChestBlockEntity) game.server.overworld().getBlockEntity(right);
        // The right half is packed full with all 27 slots of cobblestone, so the deposit aimed at
        // the right half can only succeed by spilling into the left half.
        for (int i = 0; i < 27; i++) rightHalf.setItem(i, stack(Items.COBBLESTONE, 64));
        inv.setItem(0, stack(Items.DIAMOND, 10));

        game.send(new ModPackets.DepositPayload(right, false));

        ChestBlockEntity leftHalf = (ChestBlockEntity) game.server.overworld().getBlockEntity(pos);
        assertEquals("10 minecraft:diamond", leftHalf.getItem(0).toString());
    }

    @Test
    void itemLockToggleByMenuSlotKeepsTheStackFromMoving() {
        ChestBlockEntity chest = game.chest(pos);
        inv.setItem(0, stack(Items.DIAMOND, 10));

        // The payload names a menu slot; locking slot 0 must leave its stack in place on the next
        // deposit.
        game.send(new ModPackets.ToggleItemLockPayload(0));
        game.send(new ModPackets.DepositPayload(pos, false));
        assertEquals(10, inv.getItem(0).getCount());
        assertTrue(chest.getItem(0).isEmpty());

        // Toggling a second time unlocks; because the lock flag was the component's only entry,
        // the whole CUSTOM_DATA component is expected to disappear.
        game.send(new ModPackets.ToggleItemLockPayload(0));
        assertTrue(inv.getItem(0).get(DataComponents.CUSTOM_DATA) == null, "the lone flag is removed with its component");
        game.send(new ModPackets.DepositPayload(pos, false));
        assertEquals(10, chest.getItem(0).getCount());
    }

    @Test
    void autoRestockTopsUpMarkedSlotsWithLidsUntilDisconnect() {
        ChestBlockEntity chest = game.chest(pos);
        chest.setItem(0, stack(Items.DIAMOND, 64));
        chest.setItem(1, stack(Items.DIAMOND, 36));
        inv.setItem(0, stack(Items.DIAMOND, 10));

        // Marking slot 0 must answer with a RestockMarksSyncPayload recording that slot and the
        // item it held.
        game.send(new ModPackets.MarkRestockSlotPayload(0));
        ModPackets.RestockEntry mark = game.sent(ModPackets.RestockMarksSyncPayload.class).get(0).entries().get(0);
        assertEquals(0, mark.slot());
        assertEquals(Items.DIAMOND, mark.item().getItem());

        // The loop stops early once the slot is full; 20 ticks is an upper bound, not an exact
        // timing.
        for (int i = 0; i < 20 && inv.getItem(0).getCount() < 64; i++) game.server.tickServer();
        assertEquals(64, inv.getItem(0).getCount());
        // The chest held 64 + 36 = 100; topping 10 up to 64 takes 54, leaving 46 across both
        // slots.
        assertEquals(46, chest.getItem(0).getCount() + chest.getItem(1).getCount());
        // openCount of 1 shows the lid was opened for the restock; ten more ticks must close it
        // again.
        assertEquals(1, chest.openCount);
        for (int i = 0; i < 10; i++) game.server.tickServer();
        assertEquals(0, chest.openCount);

        // After disconnect the player's marks stop working, so the refilled 10 stays at 10 through
        // 20 ticks.
        game.server.disconnect(game.player);
        inv.setItem(0, stack(Items.DIAMOND, 10));
        for (int i = 0; i < 20; i++) game.server.tickServer();
        assertEquals(10, inv.getItem(0).getCount());
    }

    @Test
    void undoReversesTheLastSingleDeposit() {
        ChestBlockEntity chest = game.chest(pos);
        inv.setItem(0, stack(Items.DIAMOND, 10));
        game.send(new ModPackets.DepositPayload(pos, false));

        // The undo restores the 10 diamonds to the inventory and empties the chest slot it came
        // from.
        game.send(new ModPackets.UndoPayload());

        assertEquals(10, inv.getItem(0).getCount());
        assertTrue(chest.getItem(0).isEmpty());
        assertEquals("Undid deposit: 10x Diamond", game.player.messages.get(0).getString());
    }

    @Test
    void chestFinderListsNearbyContainersHoldingTheHeldItem() {
        // Counts are summed per container: 5 here, and 3 + 4 = 7 in the chest at (0, 64, 5); the
        // cobblestone chest is left out because it holds no diamonds.
        game.chest(new BlockPos(3, 64, 0)).setItem(4, stack(Items.DIAMOND, 5));
        ChestBlockEntity two = game.chest(new BlockPos(0, 64, 5));
        two.setItem(0, stack(Items.DIAMOND, 3));
        two.setItem(9, stack(Items.DIAMOND, 4));
        game.chest(new BlockPos(0, 64, -5)).setItem(0, stack(Items.COBBLESTONE, 5));
        inv.setItem(0, stack(Items.DIAMOND, 1));

        game.send(new ModPackets.FindChestPayload());

        ModPackets.ChestFinderResultPayload result = game.sent(ModPackets.ChestFinderResultPayload.class).get(0);
        assertEquals(Items.DIAMOND, result.queriedItem().getItem());
        // The asserted order of positions matches the order of counts index by index.
        assertEquals(List.of(new BlockPos(3, 64, 0), new BlockPos(0, 64, 5)), result.positions());
        assertEquals(List.of(5, 7), result.counts());
    }

    @Test
    void settingsAreSavedToAndLoadedFromTheConfigFile() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("punchtodeposit.json");
        // Starting the game is expected to have already written the default settings to this file.
        assertTrue(Files.readString(file).contains("\"restockRadius\""), "the defaults are written at start");

        PunchToDepositConfig.keepHand = false;
        MidnightConfig.write("punchtodeposit");
        assertTrue(Files.readString(file).contains("\"keepHand\": false"));

        // The file is replaced with a single key, then init reloads it into the static fields.
        Files.writeString(file, "{\"undoHistoryDepth\": 3}");
        MidnightConfig.init("punchtodeposit", PunchToDepositConfig.class);
        assertEquals(3, PunchToDepositConfig.undoHistoryDepth);
        // Writing again puts every setting back into the file instead of leaving only the one key.
        MidnightConfig.write("punchtodeposit");
    }
}
