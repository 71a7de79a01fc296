// Stand-in for the Bukkit API's org.bukkit.block.BlockState: a block's state; the plugin only tells
// containers apart from the rest.
package org.bukkit.block;

public class BlockState {
}
