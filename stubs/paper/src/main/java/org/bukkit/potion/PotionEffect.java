// Stand-in for the Bukkit API's org.bukkit.potion.PotionEffect: the element type of PotionMeta's
// custom effects only.
package org.bukkit.potion;

public final class PotionEffect {
}
