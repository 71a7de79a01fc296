// Stand-in for the Bukkit API's org.bukkit.enchantments.Enchantment: the key type of
// ItemMeta.getEnchants only.
package org.bukkit.enchantments;

public final class Enchantment {
}
