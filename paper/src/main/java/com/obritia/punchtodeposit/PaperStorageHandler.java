/*
 * Moves items between a player's inventory and a container block chosen by a packed block
 * position, for deposits and withdrawals in single or bulk mode. handleDeposit and handleWithdraw
 * decode the position, resolve the container's inventory and pick a routine from what the main
 * hand holds: nothing, a shulker box item, or any other item. The routines mutate ItemStack
 * amounts in place and pass the shrinking stack on to the next step, so each step sees only what
 * earlier steps left. Shulker box items are handled as nested inventories, with changes written
 * back through their BlockStateMeta. A byte tag under PunchToDepositPaper.lockKey excludes items
 * from being moved. Sounds and item particles follow any change.
 */
package com.obritia.punchtodeposit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

/**
 * Every member is static, so handlers share only keepHand and whatever inventories and stacks the
 * callers pass in.
 */
public class PaperStorageHandler {
    /**
     * Read by both deposit paths: when true, the held stack is spared while other matching stacks
     * can be deposited instead.
     */
    public static boolean keepHand = true;

    /**
     * Uses the standard packed block position layout: x in the top 26 bits, z in the next 26 and y
     * in the low 12, each signed. For x=1, y=2, z=3 the value is (1<<38)|(3<<12)|2, and the three
     * shifts give back 1, 2 and 3.
     */
    public static Location decodeBlockPos(Player player, long packedPos) {
        int x = (int) (packedPos >> 38);
        // Shifting left then arithmetic right keeps only the low 12 bits with sign extension, so
        // low bits 0xFFF decode to y=-1.
        int y = (int) (packedPos << 52 >> 52);
        int z = (int) (packedPos << 26 >> 38);
        return new Location(player.getWorld(), x, y, z);
    }

    /**
     * Returns null when the block is neither an ender chest nor a container, and both handlers
     * stop on that null.
     */
    public static Inventory sniffOutContainer(Player player, Location loc) {
        Block block = loc.getBlock();
        // Ender chests are resolved to the punching player's own ender inventory, since the block
        // has no shared contents.
        if (block.getType() == Material.ENDER_CHEST) return player.getEnderChest();
        if (block.getState() instanceof Container container) return container.getInventory();
        return null;
    }

    /**
     * Null and AIR count as unlocked. A missing lockKey means no item is ever treated as locked.
     */
    public static boolean isItemLocked(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) return false;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return false;
        if (PunchToDepositPaper.lockKey == null) return false;
        return meta.getPersistentDataContainer().has(PunchToDepositPaper.lockKey, PersistentDataType.BYTE);
    }

    /**
     * Compares only type, display name, enchantments and potion base type and custom effects, so
     * stacks that differ in other meta still count as identical here. Null or AIR on either side
     * is never a match, and two stacks without meta of the same type always match.
     */
    public static boolean areItemsIdentical(ItemStack a, ItemStack b) {
        if (a == null || b == null || a.getType() == Material.AIR || b.getType() == Material.AIR) return false;
        if (a.getType() != b.getType()) return false;

        ItemMeta metaA = a.getItemMeta();
        ItemMeta metaB = b.getItemMeta();

        if (metaA == null && metaB == null) return true;
        if (metaA == null || metaB == null) return false;

        if (metaA.hasDisplayName() != metaB.hasDisplayName()) return false;
        if (metaA.hasDisplayName() && !metaA.getDisplayName().equals(metaB.getDisplayName())) return false;

        if (!metaA.getEnchants().equals(metaB.getEnchants())) return false;

        if (metaA instanceof PotionMeta potA && metaB instanceof PotionMeta potB) {
            if (potA.getBasePotionType() != potB.getBasePotionType()) return false;
            if (!potA.getCustomEffects().equals(potB.getCustomEffects())) return false;
        }
        return true;
    }

    /**
     * Matches any material whose name ends in SHULKER_BOX, so every dyed variant counts; null is
     * false.
     */
    public static boolean isShulkerBox(ItemStack stack) {
        if (stack == null) return false;
        return stack.getType().name().endsWith("SHULKER_BOX");
    }

    /**
     * Empties the source stack after a clone of it has been placed elsewhere.
     */
    private static void gonelol(ItemStack stack) {
        stack.setAmount(0);
    }

    /**
     * Sums how many more items like the template slots 0 to 35 can take: a full stack per empty
     * slot, the remaining room of each identical stack and, when checkShulkers is set, the free
     * room inside shulker boxes. With a max of 64, two empty slots and one slot holding 40 give
     * 64+64+24 = 152; any other item adds nothing.
     */
    private static int calculatePlayerCapacity(Player player, ItemStack template, boolean checkShulkers) {
        int space = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot == null || slot.getType() == Material.AIR) {
                space += template.getMaxStackSize();
            } else if (areItemsIdentical(slot, template)) {
                space += (template.getMaxStackSize() - slot.getAmount());
            } else if (checkShulkers && isShulkerBox(slot)) {
                space += calculateShulkerCapacity(slot, template);
            }
        }
        return space;
    }

    /**
     * Locked boxes and items without shulker block state report zero room, so they are never
     * counted as destinations.
     */
    private static int calculateShulkerCapacity(ItemStack shulkerItem, ItemStack template) {
        if (isItemLocked(shulkerItem)) return 0;
        if (shulkerItem.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory();
                int space = 0;
                for (int i = 0; i < shulkerInv.getSize(); i++) {
                    ItemStack slot = shulkerInv.getItem(i);
                    if (slot == null || slot.getType() == Material.AIR) {
                        space += template.getMaxStackSize();
                    } else if (areItemsIdentical(slot, template)) {
                        space += (template.getMaxStackSize() - slot.getAmount());
                    }
                }
                return space;
            }
        }
        return 0;
    }

    /**
     * Spawns item particles that fly from the player to the chest for deposits, or from above the
     * chest to the player for withdrawals. Nothing is shown for a non-positive amount or an empty
     * stack.
     */
    public static void fireServerSideParticles(Player player, Location chestLoc, ItemStack stack, int amount, boolean isDeposit) {
        if (amount <= 0 || stack == null || stack.getType() == Material.AIR) return;

        ItemStack visualStack = stack.clone();
        visualStack.setAmount(1);
        int maxStack = stack.getMaxStackSize();
        // Fallback keeps the division above from dividing by zero.
        if (maxStack <= 0) maxStack = 64;
        // One particle per full stack moved, capped at 10: 130 items with a max of 64 give
        // ceil(2.03) = 3, and 1000 items give 16, cut to 10.
        int particleCount = Math.min((int) Math.ceil((double) amount / maxStack), 10);

        // Target the chest center (0.5 height relative to block)
        Vector playerPos = player.getLocation().toVector().add(new Vector(0, 1.0, 0));
        // Block locations sit at the block's corner, so half a block on each axis reaches its
        // center.
        Vector chestCenter = chestLoc.toVector().add(new Vector(0.5, 0.5, 0.5));
        World world = player.getWorld();

        if (isDeposit) {
            Vector start = playerPos;
            Vector end = chestCenter.clone().add(new Vector(0, 0.5, 0));
            for (int i = 0; i < particleCount; i++) {
                // Each particle starts up to 0.2 blocks off the start point on every axis so
                // several particles do not overlap.
                double rX = start.getX() + (Math.random() - 0.5) * 0.4;
                double rY = start.getY() + (Math.random() - 0.5) * 0.4;
                double rZ = start.getZ() + (Math.random() - 0.5) * 0.4;

                // With a particle count of zero the three offsets act as the particle's velocity,
                // so 15 percent of the distance to the target aims it there.
                double vX = (end.getX() - rX) * 0.15;
                double vY = (end.getY() - rY) * 0.15 + 0.21; // Kick upward
                double vZ = (end.getZ() - rZ) * 0.15;

                // Deposit flings upwards and moves to chest
                world.spawnParticle(Particle.ITEM, rX, rY, rZ, 0, vX, vY, vZ, 1.0, visualStack);
            }
        } else {
            Vector start = chestCenter.clone().add(new Vector(0, 1.0, 0)); // Start Slightly above top of chest so it's visible
            Vector end = playerPos;
            for (int i = 0; i < particleCount; i++) {
                double rX = start.getX() + (Math.random() - 0.5) * 0.4;
                // Vertical jitter here is only upward, between 0 and 0.2, which keeps particles
                // from starting inside the chest.
                double rY = start.getY() + Math.random() * 0.2;
                double rZ = start.getZ() + (Math.random() - 0.5) * 0.4;

                double vX = (end.getX() - rX) * 0.15;
                double vY = (end.getY() - rY) * 0.15 + 0.25; // Arc upward using particle physics
                double vZ = (end.getZ() - rZ) * 0.15;

                // Particle Physics will drive the item particle up over the top of the chest!
                world.spawnParticle(Particle.ITEM, rX, rY, rZ, 0, vX, vY, vZ, 1.0, visualStack);
            }
        }
    }

    /**
     * Plays one sound, or three for bulk actions at pitches spread by 0.2; a bulk deposit plays
     * 1.3, 1.5 and 1.7, a bulk withdrawal 0.8, 1.0 and 1.2.
     */
    public static void bopAudio(Location loc, boolean isDeposit, boolean isBulk) {
        float base = isDeposit ? 1.5f : 1.0f;
        loc.getWorld().playSound(loc, Sound.ITEM_ARMOR_EQUIP_LEATHER, 0.5f, base);
        if (isBulk) {
            loc.getWorld().playSound(loc, Sound.ITEM_ARMOR_EQUIP_LEATHER, 0.5f, base - 0.2f);
            loc.getWorld().playSound(loc, Sound.ITEM_ARMOR_EQUIP_LEATHER, 0.5f, base + 0.2f);
        }
    }

    /**
     * Bulk with an empty hand deposits everything, with a shulker box unloads all its contents,
     * otherwise all stacks matching the hand. Single with an empty hand deposits only items the
     * chest already holds, with a shulker box only its contents already present, otherwise one
     * stack.
     */
    public static void handleDeposit(Player player, long packedPos, boolean isBulk) {
        Location loc = decodeBlockPos(player, packedPos);
        Inventory chest = sniffOutContainer(player, loc);
        if (chest == null) return;
        ItemStack hand = player.getInventory().getItemInMainHand();
        boolean changed = false;
        if (isBulk) {
            if (hand.getType() == Material.AIR) changed = yeetInventoryToChest(player, chest, loc);
            else if (isShulkerBox(hand)) changed = unloadHeldShulker(hand, chest, player, false, loc);
            else changed = processInventoryDeposit(player, chest, hand, loc);
        } else {
            if (hand.getType() == Material.AIR) changed = smartDumpInventory(player, chest, loc);
            else if (isShulkerBox(hand)) changed = unloadHeldShulker(hand, chest, player, true, loc);
            else changed = processSingleDeposit(player, chest, hand, hand, loc);
        }
        // The sound and inventory resync run only when something moved, so punches that move
        // nothing stay silent.
        if (changed) { bopAudio(loc, true, isBulk); player.updateInventory(); }
    }

    /**
     * Counts slots holding an identical stack, not items, so two stacks of 64 and of 3 give 2.
     */
    private static int countMatchingStacks(Player player, ItemStack template) {
        int count = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack invStack = player.getInventory().getItem(i);
            if (invStack != null && areItemsIdentical(invStack, template)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Deposits every identical stack in slots 0 to 35 and drains identical items out of each
     * shulker box found there.
     */
    private static boolean processInventoryDeposit(Player player, Inventory chest, ItemStack template, Location loc) {
        boolean changed = false;
        int matchingStacks = countMatchingStacks(player, template);
        int heldSlot = player.getInventory().getHeldItemSlot();
        for (int p = 0; p < 36; p++) {
            ItemStack pStack = player.getInventory().getItem(p);
            if (pStack != null && areItemsIdentical(pStack, template)) {
                // The held stack is kept only while another matching stack exists; if it is the
                // only one, it is deposited too.
                if (keepHand && matchingStacks > 1 && p == heldSlot) continue;
                if (attemptDeposit(chest, pStack, true, player, loc)) changed = true;
            } else if (isShulkerBox(pStack)) {
                if (drainShulker(pStack, template, chest, player, loc)) changed = true;
            }
        }
        return changed;
    }

    /**
     * Moves one stack. With keepHand set it first tries other slots holding the same item and
     * returns as soon as one of them moves anything, so the held stack is deposited only when none
     * of the others could be.
     */
    private static boolean processSingleDeposit(Player player, Inventory chest, ItemStack heldItem, ItemStack template, Location loc) {
        int heldSlot = player.getInventory().getHeldItemSlot();
        if (keepHand) {
            for (int p = 0; p < 36; p++) {
                if (p == heldSlot) continue;
                ItemStack invStack = player.getInventory().getItem(p);
                if (invStack != null && areItemsIdentical(invStack, template)) {
                    if (attemptDeposit(chest, invStack, false, player, loc)) return true;
                }
            }
        }
        // Normal chest slots come first here, so a single deposit fills nested shulker boxes only
        // when the plain slots run out.
        return attemptDeposit(chest, heldItem, false, player, loc);
    }

    /**
     * Deposits every storage stack with shulker priority. Shulker box items go only into plain
     * slots, because stuffIntoShulkerItem refuses to nest them.
     */
    private static boolean yeetInventoryToChest(Player player, Inventory chest, Location loc) {
        boolean changed = false;
        ItemStack[] inv = player.getInventory().getStorageContents();
        for (ItemStack pStack : inv) {
            if (pStack != null && attemptDeposit(chest, pStack, true, player, loc)) changed = true;
        }
        return changed;
    }

    /**
     * Skips items the chest does not already hold, at top level or inside its shulker boxes;
     * shulker boxes in the inventory instead have their contents unloaded under the same rule.
     */
    private static boolean smartDumpInventory(Player player, Inventory chest, Location loc) {
        boolean changed = false;
        ItemStack[] inv = player.getInventory().getStorageContents();
        for (ItemStack pStack : inv) {
            if (pStack == null || pStack.getType() == Material.AIR) continue;
            if (isShulkerBox(pStack)) {
                if (unloadHeldShulker(pStack, chest, player, true, loc)) changed = true;
            } else if (chestHasMatch(chest, pStack)) {
                if (attemptDeposit(chest, pStack, true, player, loc)) changed = true;
            }
        }
        return changed;
    }

    /**
     * Runs two phases in an order set by prioritizeShulkers: shulker boxes inside the chest then
     * plain slots, or plain slots then shulker boxes. The stack shrinks in place, so the second
     * phase receives only the remainder. The compound OR evaluates both phases, so neither is
     * skipped after the first reports a change.
     */
    public static boolean attemptDeposit(Inventory chest, ItemStack stack, boolean prioritizeShulkers, Player player, Location loc) {
        if (isItemLocked(stack) || stack == null || stack.getType() == Material.AIR) return false;
        boolean changed = false;
        if (prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, loc);
        changed |= stuffIntoNormalSlots(chest, stack, player, loc, true);
        if (!prioritizeShulkers) changed |= stuffIntoNestedShulkers(chest, stack, player, loc);
        return changed;
    }

    /**
     * Walks the slots in order until the stack is used up. A similar slot is topped up to its max
     * stack size and an empty slot takes the whole remainder. Given 50 items, a slot holding 40 of
     * the same item takes 24, and the next empty slot takes the last 26.
     */
    private static boolean stuffIntoNormalSlots(Inventory chest, ItemStack stack, Player player, Location loc, boolean fireParticles) {
        boolean changed = false;
        int initialCount = stack.getAmount();
        // The clone is taken before any amount changes so the particle still has the item after
        // the source is emptied.
        ItemStack originalStack = stack.clone();
        for (int i = 0; i < chest.getSize() && stack.getAmount() > 0; i++) {
            ItemStack slot = chest.getItem(i);
            if (slot == null || slot.getType() == Material.AIR) {
                chest.setItem(i, stack.clone()); gonelol(stack); changed = true;
            } else if (slot.isSimilar(stack)) {
                int move = Math.min(stack.getAmount(), slot.getMaxStackSize() - slot.getAmount());
                if (move > 0) { slot.setAmount(slot.getAmount() + move); stack.setAmount(stack.getAmount() - move); changed = true; }
            }
        }
        if (fireParticles && initialCount > stack.getAmount()) fireServerSideParticles(player, loc, originalStack, initialCount - stack.getAmount(), true);
        return changed;
    }

    /**
     * Offers the stack to each shulker box item in the chest in slot order until nothing remains.
     */
    private static boolean stuffIntoNestedShulkers(Inventory chest, ItemStack stack, Player player, Location loc) {
        boolean changed = false;
        for (int i = 0; i < chest.getSize() && stack.getAmount() > 0; i++) {
            ItemStack slot = chest.getItem(i);
            if (isShulkerBox(slot) && stuffIntoShulkerItem(slot, stack, player, loc, true)) changed = true;
        }
        return changed;
    }

    /**
     * Refuses to put a shulker box into a shulker box and skips locked boxes. Fills the box's
     * inventory the same way as stuffIntoNormalSlots.
     */
    private static boolean stuffIntoShulkerItem(ItemStack shulkerItem, ItemStack stackToDeposit, Player player, Location loc, boolean fireParticles) {
        if (isShulkerBox(stackToDeposit) || isItemLocked(shulkerItem)) return false;
        if (shulkerItem.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory();
                boolean changed = false; int initialCount = stackToDeposit.getAmount(); ItemStack originalStack = stackToDeposit.clone();
                for (int i = 0; i < shulkerInv.getSize() && stackToDeposit.getAmount() > 0; i++) {
                    ItemStack innerStack = shulkerInv.getItem(i);
                    if (innerStack == null || innerStack.getType() == Material.AIR) {
                        shulkerInv.setItem(i, stackToDeposit.clone()); gonelol(stackToDeposit); changed = true;
                    } else if (innerStack.isSimilar(stackToDeposit)) {
                        int move = Math.min(stackToDeposit.getAmount(), innerStack.getMaxStackSize() - innerStack.getAmount());
                        if (move > 0) { innerStack.setAmount(innerStack.getAmount() + move); stackToDeposit.setAmount(stackToDeposit.getAmount() - move); changed = true; }
                    }
                }
                if (changed) {
                    // The inventory belongs to a block state taken from the meta, so changes reach
                    // the item only after the state is set back on the meta and the meta on the
                    // item.
                    bsm.setBlockState(shulkerBox); shulkerItem.setItemMeta(bsm);
                    if (fireParticles && initialCount > stackToDeposit.getAmount()) fireServerSideParticles(player, loc, originalStack, initialCount - stackToDeposit.getAmount(), true);
                }
                return changed;
            }
        }
        return false;
    }

    /**
     * With matchOnly, only stacks the chest already holds leave the box; otherwise every non-empty
     * stack is offered. Each goes through attemptDeposit with shulker priority, and the box state
     * is written back only when something moved.
     */
    public static boolean unloadHeldShulker(ItemStack heldShulker, Inventory chest, Player player, boolean matchOnly, Location loc) {
        if (isItemLocked(heldShulker)) return false;
        if (heldShulker.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory(); boolean changed = false;
                for (int i = 0; i < shulkerInv.getSize(); i++) {
                    ItemStack innerStack = shulkerInv.getItem(i);
                    if (innerStack == null || innerStack.getType() == Material.AIR) continue;
                    if (matchOnly && !chestHasMatch(chest, innerStack)) continue;
                    if (attemptDeposit(chest, innerStack, true, player, loc)) changed = true;
                }
                if (changed) { bsm.setBlockState(shulkerBox); heldShulker.setItemMeta(bsm); }
                return changed;
            }
        }
        return false;
    }

    /**
     * Like unloadHeldShulker, but moves only contents identical to the template, for bulk deposits
     * of the held item type.
     */
    public static boolean drainShulker(ItemStack shulkerItem, ItemStack template, Inventory destinationChest, Player player, Location loc) {
        if (isItemLocked(shulkerItem)) return false;
        if (shulkerItem.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory(); boolean changed = false;
                for (int i = 0; i < shulkerInv.getSize(); i++) {
                    ItemStack innerStack = shulkerInv.getItem(i);
                    if (innerStack != null && areItemsIdentical(innerStack, template)) {
                        if (attemptDeposit(destinationChest, innerStack, true, player, loc)) changed = true;
                    }
                }
                if (changed) { bsm.setBlockState(shulkerBox); shulkerItem.setItemMeta(bsm); }
                return changed;
            }
        }
        return false;
    }

    /**
     * Looks at each slot and, for shulker box items, one level into their contents. A box that
     * itself matches the template is found by the first check.
     */
    public static boolean chestHasMatch(Inventory chest, ItemStack template) {
        for (int i = 0; i < chest.getSize(); i++) {
            ItemStack slot = chest.getItem(i);
            if (slot != null && areItemsIdentical(slot, template)) return true;
            if (isShulkerBox(slot) && slot.getItemMeta() instanceof BlockStateMeta bsm) {
                if (bsm.getBlockState() instanceof ShulkerBox box) {
                    for (ItemStack nested : box.getInventory().getContents()) if (nested != null && areItemsIdentical(nested, template)) return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty hand withdraws from the chest's last filled slots, a held shulker box pulls chest
     * items into itself, and any other item withdraws that item, all of it when isBulk is set.
     */
    public static void handleWithdraw(Player player, long packedPos, boolean isBulk) {
        Location loc = decodeBlockPos(player, packedPos);
        Inventory chest = sniffOutContainer(player, loc);
        if (chest == null) return;
        ItemStack hand = player.getInventory().getItemInMainHand();
        boolean changed = false;
        if (hand.getType() == Material.AIR) changed = performEmptyHandWithdraw(player, chest, isBulk, loc);
        else if (isShulkerBox(hand)) changed = absorbIntoHeldShulker(hand, chest, player, isBulk, loc);
        else changed = yoinkFromChest(player, chest, hand, isBulk, loc);
        if (changed) { bopAudio(loc, false, isBulk); player.updateInventory(); }
    }

    /**
     * Walks from the last slot back to the first. Each stack gives as many items as the player's
     * slots 0 to 35 can hold, ignoring shulker boxes. Single mode stops after the first move, or
     * at the first stack that does not fit; bulk mode skips that stack and continues.
     */
    public static boolean performEmptyHandWithdraw(Player player, Inventory chest, boolean isBulk, Location loc) {
        boolean changed = false;
        for (int i = chest.getSize() - 1; i >= 0; i--) {
            ItemStack chestStack = chest.getItem(i);
            if (isItemLocked(chestStack) || chestStack == null || chestStack.getType() == Material.AIR) continue;
            int playerCapacity = calculatePlayerCapacity(player, chestStack, false);
            if (playerCapacity <= 0) { if (!isBulk) break; continue; }
            // With 64 cobblestone in the slot and room for 30, take is 30 and 34 stay in the
            // chest.
            int take = Math.min(chestStack.getAmount(), playerCapacity);
            ItemStack toGive = chestStack.clone(); toGive.setAmount(take);
            ItemStack particleRef = toGive.clone();
            chestStack.setAmount(chestStack.getAmount() - take);
            chest.setItem(i, chestStack.getAmount() <= 0 ? null : chestStack);
            // Items addItem could not place are dropped at the player's feet instead of being
            // lost.
            player.getInventory().addItem(toGive).values().forEach(s -> player.getWorld().dropItemNaturally(player.getLocation(), s));
            fireServerSideParticles(player, loc, particleRef, take, false);
            changed = true;
            if (!isBulk) break;
        }
        return changed;
    }

    /**
     * The target is all the room the player has, including room inside their shulker boxes, for a
     * bulk withdrawal, or one max stack capped by that room otherwise. Ender pearls with a max of
     * 16 and room for 200 give a target of 16. Slots are read from last to first until the target
     * is reached.
     */
    public static boolean yoinkFromChest(Player player, Inventory chest, ItemStack template, boolean withdrawAll, Location loc) {
        int playerCapacity = calculatePlayerCapacity(player, template, withdrawAll);
        if (playerCapacity <= 0) return false;
        int targetAmount = withdrawAll ? playerCapacity : Math.min(template.getMaxStackSize(), playerCapacity);
        int amountWithdrawn = 0;
        for (int i = chest.getSize() - 1; i >= 0 && amountWithdrawn < targetAmount; i--) {
            ItemStack slotStack = chest.getItem(i);
            if (isItemLocked(slotStack)) continue;
            if (slotStack != null && areItemsIdentical(slotStack, template)) {
                int take = Math.min(slotStack.getAmount(), (targetAmount - amountWithdrawn));
                if (take > 0) {
                    ItemStack extracted = slotStack.clone(); extracted.setAmount(take);
                    slotStack.setAmount(slotStack.getAmount() - take);
                    chest.setItem(i, slotStack.getAmount() <= 0 ? null : slotStack);
                    amountWithdrawn += take;
                    tossToPlayer(player, extracted, withdrawAll, loc);
                }
            } else if (isShulkerBox(slotStack)) {
                // Shulker boxes in the chest give up matching contents, bounded by what is still
                // missing from the target.
                amountWithdrawn += yoinkFromNestedShulker(slotStack, template, player, (targetAmount - amountWithdrawn), withdrawAll, loc);
            }
        }
        return amountWithdrawn > 0;
    }

    /**
     * Fires particles first, from a clone, for the full amount before the stack shrinks. When
     * prioritizeShulkers is set the items fill the player's shulker boxes in slots 0 to 35 before
     * the rest goes to addItem, and any overflow is dropped.
     */
    private static void tossToPlayer(Player player, ItemStack stack, boolean prioritizeShulkers, Location loc) {
        fireServerSideParticles(player, loc, stack.clone(), stack.getAmount(), false);
        if (prioritizeShulkers) {
            for (int p = 0; p < 36 && stack.getAmount() > 0; p++) {
                ItemStack pStack = player.getInventory().getItem(p);
                if (isShulkerBox(pStack)) stuffIntoShulkerItem(pStack, stack, player, loc, false);
            }
        }
        if (stack.getAmount() > 0) player.getInventory().addItem(stack).values().forEach(s -> player.getWorld().dropItemNaturally(player.getLocation(), s));
    }

    /**
     * Returns how many items were taken, at most maxToTake, reading the box from its last slot.
     * Zero comes back for a non-positive limit, a locked box, or an item without shulker block
     * state.
     */
    private static int yoinkFromNestedShulker(ItemStack shulkerItem, ItemStack template, Player player, int maxToTake, boolean prioritizeShulkers, Location loc) {
        if (maxToTake <= 0 || isItemLocked(shulkerItem)) return 0;
        if (shulkerItem.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory(); int amountWithdrawn = 0; boolean changed = false;
                for (int i = shulkerInv.getSize() - 1; i >= 0 && amountWithdrawn < maxToTake; i--) {
                    ItemStack innerStack = shulkerInv.getItem(i);
                    if (innerStack != null && areItemsIdentical(innerStack, template)) {
                        int take = Math.min(innerStack.getAmount(), maxToTake - amountWithdrawn);
                        if (take > 0) {
                            ItemStack extracted = innerStack.clone(); extracted.setAmount(take);
                            innerStack.setAmount(innerStack.getAmount() - take);
                            shulkerInv.setItem(i, innerStack.getAmount() <= 0 ? null : innerStack);
                            amountWithdrawn += take; changed = true;
                            tossToPlayer(player, extracted, prioritizeShulkers, loc);
                        }
                    }
                }
                if (changed) { bsm.setBlockState(shulkerBox); shulkerItem.setItemMeta(bsm); }
                return amountWithdrawn;
            }
        }
        return 0;
    }

    /**
     * Pulls chest stacks into the held box from the last slot backwards. Shulker boxes, locked and
     * empty slots are skipped. Bulk takes any item, while single mode takes only items the box
     * already holds.
     */
    public static boolean absorbIntoHeldShulker(ItemStack heldShulker, Inventory chest, Player player, boolean isBulk, Location loc) {
        if (chest == null || isItemLocked(heldShulker)) return false;
        if (heldShulker.getItemMeta() instanceof BlockStateMeta bsm) {
            if (bsm.getBlockState() instanceof ShulkerBox shulkerBox) {
                Inventory shulkerInv = shulkerBox.getInventory(); boolean changed = false;
                for (int i = chest.getSize() - 1; i >= 0; i--) {
                    ItemStack chestSlot = chest.getItem(i);
                    if (chestSlot == null || chestSlot.getType() == Material.AIR || isItemLocked(chestSlot) || isShulkerBox(chestSlot)) continue;
                    if (isBulk || chestHasMatch(shulkerInv, chestSlot)) {
                        int initialCount = chestSlot.getAmount(); ItemStack orig = chestSlot.clone();
                        // Particles are disabled inside because that path draws deposit-direction
                        // particles; the withdrawal direction is drawn just below from the count
                        // before and after.
                        if (stuffIntoNormalSlots(shulkerInv, chestSlot, player, loc, false)) {
                            changed = true;
                            if (initialCount > chestSlot.getAmount()) fireServerSideParticles(player, loc, orig, initialCount - chestSlot.getAmount(), false);
                        }
                    }
                }
                if (changed) { bsm.setBlockState(shulkerBox); heldShulker.setItemMeta(bsm); }
                return changed;
            }
        }
        return false;
    }
}
