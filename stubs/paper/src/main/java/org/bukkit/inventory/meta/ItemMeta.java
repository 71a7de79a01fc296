// Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta: lore and a persistent data
// container, copied by clone; no caller names items or enchants them, so both stay empty.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return false; }

    public String getDisplayName() { return ""; }

    public Map<Enchantment, Integer> getEnchants() { return Map.of(); }

    public boolean hasLore() { return lore != null; }

    /** A copy of the lore, or null when there is none. */
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    /** An empty list, like null, clears the lore. */
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : List.copyOf(lore); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(lore, ((ItemMeta) o).lore) && data.equals(((ItemMeta) o).data);
    }

    @Override
    public int hashCode() { return Objects.hash(lore, data); }

    @Override
    public String toString() { return lore == null ? "" : " " + lore; }
}
