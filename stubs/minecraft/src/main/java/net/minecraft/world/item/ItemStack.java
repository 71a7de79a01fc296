// Stand-in for Minecraft's ItemStack: an item, a count and components. Empty when the count is 0 or less or the item is air.
package net.minecraft.world.item;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Components start empty here, unlike Minecraft, where a new stack carries its item's default
 * components such as the max stack size, so a stack from new ItemStack has no components until set
 * is called.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    // An empty stack is a count of 0; else the count, the item id and every component.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = ByteBufCodecs.VAR_INT.decode(buf);
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf))), count);
            int components = ByteBufCodecs.VAR_INT.decode(buf);
            for (int i = 0; i < components; i++) {
                DataComponentType<?> type = DataComponentType.byName(ByteBufCodecs.STRING_UTF8.decode(buf));
                readComponent(buf, stack, type);
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                ByteBufCodecs.VAR_INT.encode(buf, 0);
                return;
            }
            // Minecraft writes the item as a registry id and only the components that differ from
            // the item's defaults, while this stub writes the item id as text and every component
            // the stack holds.
            ByteBufCodecs.VAR_INT.encode(buf, stack.count);
            ByteBufCodecs.STRING_UTF8.encode(buf, stack.item.toString());
            ByteBufCodecs.VAR_INT.encode(buf, stack.components.keySet().size());
            for (DataComponentType<?> type : stack.components.keySet()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, type.name());
                writeComponent(buf, stack, type);
            }
        }
    };

    private static <T> void readComponent(RegistryFriendlyByteBuf buf, ItemStack stack, DataComponentType<T> type) {
        stack.set(type, type.codec().decode(buf));
    }

    private static <T> void writeComponent(RegistryFriendlyByteBuf buf, ItemStack stack, DataComponentType<T> type) {
        type.codec().encode(buf, stack.get(type));
    }

    private final Item item;
    private int count;
    private final DataComponentMap components;

    public ItemStack(Item item, int count) {
        this(item, count, new DataComponentMap());
    }

    private ItemStack(Item item, int count, DataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return this == EMPTY || item == Items.AIR || count <= 0; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    /**
     * Reads the item's default size, where Minecraft reads the stack's max stack size component,
     * so setting that component changes nothing here.
     */
    public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }

    // Returns up to n items as a new stack and takes them off this one.
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public DataComponentMap getComponents() { return components; }

    public <T> T get(DataComponentType<? extends T> type) { return components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = components.get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<T> type, T value) { components.set(type, value); }

    public void remove(DataComponentType<?> type) { components.remove(type); }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName();
    }

    // No item here has a tooltip image.
    public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

    // The name, then the lines the tooltip callbacks add.
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // The context, player and flag are ignored, so an advanced flag adds no extra lines,
        // unlike Minecraft.
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() { return getCount() + " " + getItem() + (components.keySet().isEmpty() ? "" : " " + components); }
}
