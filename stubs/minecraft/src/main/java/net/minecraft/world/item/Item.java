// Stand-in for Minecraft's Item: an item type with its max stack size and name, registered under minecraft:<path>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Item {
    // What a tooltip is built for; nothing here reads it.
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    private final int maxStackSize;
    private final String name;

    public Item(String path, int maxStackSize) {
        this.maxStackSize = maxStackSize;
        this.name = Arrays.stream(path.split("_")).map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining(" "));
        BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), this);
    }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public Component getName() { return Component.literal(name); }

    @Override
    public String toString() { return BuiltInRegistries.ITEM.getKey(this).toString(); }
}
