// Stand-in for the Bukkit API's org.bukkit.inventory.meta.PotionMeta: named by the plugin's item
// comparison; no item here is a potion.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public interface PotionMeta {
    PotionType getBasePotionType();

    List<PotionEffect> getCustomEffects();
}
