// Stand-in for the Bukkit API's org.bukkit.potion.PotionType: the return type of PotionMeta only.
package org.bukkit.potion;

public enum PotionType {}
