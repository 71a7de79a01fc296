// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack: a material, an amount and an item
// meta; getItemMeta hands out a copy (null for AIR) that counts only once setItemMeta stores it.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = type == Material.AIR ? null : type == Material.SHULKER_BOX ? new BlockStateMeta() : new ItemMeta();
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public ItemMeta getItemMeta() { return meta == null ? null : meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        if (this.meta == null || meta == null) return false;
        this.meta = meta.clone();
        return true;
    }

    /** Same material and same meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && Objects.equals(meta, other.meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && isSimilar(s) && amount == s.amount; }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    @Override
    public String toString() { return amount + " " + type + (meta == null ? "" : meta.toString()); }
}
