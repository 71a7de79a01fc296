// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory: getItem hands out the live stack, or
// null for an empty slot; setItem stores a copy (null or AIR empties the slot); addItem tops up
// similar stacks, then fills empty slots, and returns what did not fit, dropping nothing.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;

    public Inventory(int size) { items = new ItemStack[size]; }

    public int getSize() { return items.length; }

    public ItemStack getItem(int index) {
        ItemStack stack = items[index];
        return stack == null || stack.getType() == Material.AIR || stack.getAmount() <= 0 ? null : stack;
    }

    public void setItem(int index, ItemStack stack) {
        items[index] = stack == null || stack.getType() == Material.AIR ? null : stack.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack rest = stacks[n].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < items.length && rest.getAmount() > 0; i++) {
                    ItemStack slot = getItem(i);
                    if (pass == 0 ? slot == null || !slot.isSimilar(rest) : slot != null) continue;
                    int move = Math.min(rest.getAmount(), rest.getMaxStackSize() - (slot == null ? 0 : slot.getAmount()));
                    if (move <= 0) continue;
                    if (slot == null) { items[i] = rest.clone(); items[i].setAmount(move); }
                    else slot.setAmount(slot.getAmount() + move);
                    rest.setAmount(rest.getAmount() - move);
                }
            }
            if (rest.getAmount() > 0) left.put(n, rest);
        }
        return left;
    }

    /** A copy with copied stacks (host side: what a shulker box state copy holds). */
    public Inventory copy() {
        Inventory copy = new Inventory(items.length);
        for (int i = 0; i < items.length; i++) copy.setItem(i, getItem(i));
        return copy;
    }

    /** The filled slots, e.g. {0=20 DIAMOND} (host side, for printing). */
    @Override
    public String toString() {
        Map<Integer, ItemStack> filled = new TreeMap<>();
        for (int i = 0; i < items.length; i++) if (getItem(i) != null) filled.put(i, getItem(i));
        return filled.toString();
    }
}
