/*
 * Declares every custom payload the mod sends between client and server, each pairing a `Type` id
 * under the "punchtodeposit" namespace with a `StreamCodec`. Composite codecs write and read
 * fields in the order listed, so both sides must agree on the order, and changing it changes the
 * wire format. Deposit and withdraw each come in a block-position form and an entity-id form.
 * Field-less payloads use unit codecs, and the restock sync and chest finder result carry
 * length-prefixed lists.
 */
package com.obritia.punchtodeposit.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class ModPackets {
    /**
     * Targets the block at `pos`; the codec writes the position, then the bulk flag.
     */
    public record DepositPayload(BlockPos pos, boolean isBulk) implements CustomPacketPayload {
        public static final Type<DepositPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "deposit"));
        /**
         * Encoding and decoding follow the listed getter order, then the constructor rebuilds the
         * record from the decoded values.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DepositPayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, DepositPayload::pos,
                ByteBufCodecs.BOOL, DepositPayload::isBulk,
                DepositPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Targets an entity by its integer id instead of a block position.
     */
    public record DepositEntityPayload(int entityId, boolean isBulk) implements CustomPacketPayload {
        public static final Type<DepositEntityPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "deposit_entity"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DepositEntityPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, DepositEntityPayload::entityId,
                ByteBufCodecs.BOOL, DepositEntityPayload::isBulk,
                DepositEntityPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Both flags use the same BOOL codec, so swapping their order would not fail to decode; it
     * would silently exchange their meanings.
     */
    public record WithdrawPayload(BlockPos pos, boolean isBulk, boolean withdrawOne) implements CustomPacketPayload {
        public static final Type<WithdrawPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "withdraw"));
        public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawPayload> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, WithdrawPayload::pos,
                ByteBufCodecs.BOOL, WithdrawPayload::isBulk,
                ByteBufCodecs.BOOL, WithdrawPayload::withdrawOne,
                WithdrawPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record WithdrawEntityPayload(int entityId, boolean isBulk, boolean withdrawOne) implements CustomPacketPayload {
        public static final Type<WithdrawEntityPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "withdraw_entity"));
        public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawEntityPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, WithdrawEntityPayload::entityId,
                ByteBufCodecs.BOOL, WithdrawEntityPayload::isBulk,
                ByteBufCodecs.BOOL, WithdrawEntityPayload::withdrawOne,
                WithdrawEntityPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * `OPTIONAL_STREAM_CODEC` also accepts an empty stack; `amount` is sent as its own int, apart
     * from the stack's count.
     */
    public record TransferSyncPayload(ItemStack item, int amount, boolean isDeposit) implements CustomPacketPayload {
        public static final Type<TransferSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "transfer_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, TransferSyncPayload> CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, TransferSyncPayload::item,
                ByteBufCodecs.INT, TransferSyncPayload::amount,
                ByteBufCodecs.BOOL, TransferSyncPayload::isDeposit,
                TransferSyncPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries the menu slot `index` that `ScreenClickMixin` sends for both the mouse button and
     * the lock key.
     */
    public record ToggleItemLockPayload(int slotId) implements CustomPacketPayload {
        public static final Type<ToggleItemLockPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "toggle_item_lock"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleItemLockPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, ToggleItemLockPayload::slotId,
                ToggleItemLockPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // Client → server: marks a player inventory slot for restocking
    public record MarkRestockSlotPayload(int inventorySlot) implements CustomPacketPayload {
        public static final Type<MarkRestockSlotPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "mark_restock_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MarkRestockSlotPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, MarkRestockSlotPayload::inventorySlot,
                MarkRestockSlotPayload::new
        );
        /**
         * Like every payload here, returns its static `TYPE`, which identifies the payload on the
         * wire.
         */
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Server → client: full restock marks sync
    public record RestockEntry(int slot, ItemStack item) {
        public static final StreamCodec<RegistryFriendlyByteBuf, RestockEntry> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, RestockEntry::slot,
                ItemStack.OPTIONAL_STREAM_CODEC, RestockEntry::item,
                RestockEntry::new
        );
    }

    public record RestockMarksSyncPayload(List<RestockEntry> entries) implements CustomPacketPayload {
        public static final Type<RestockMarksSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "restock_marks_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RestockMarksSyncPayload> CODEC = StreamCodec.composite(
                RestockEntry.CODEC.apply(ByteBufCodecs.list()), RestockMarksSyncPayload::entries,
                RestockMarksSyncPayload::new
        );
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record UndoPayload() implements CustomPacketPayload {
        public static final Type<UndoPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "undo"));
        /**
         * A unit codec writes no bytes and always decodes to this one shared instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, UndoPayload> CODEC = StreamCodec.unit(new UndoPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record FindChestPayload() implements CustomPacketPayload {
        public static final Type<FindChestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "find_chest"));
        /**
         * Carries no data; the request is identified by its `TYPE` alone.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FindChestPayload> CODEC = StreamCodec.unit(new FindChestPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record HelloPayload() implements CustomPacketPayload {
        public static final Type<HelloPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "hello"));
        /**
         * No fields, both ways: a server-side companion sends it, and the client answers with the
         * same empty payload.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, HelloPayload> CODEC = StreamCodec.unit(new HelloPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ChestFinderResultPayload(ItemStack queriedItem, List<BlockPos> positions, List<Integer> counts) implements CustomPacketPayload {
        public static final Type<ChestFinderResultPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("punchtodeposit", "chest_finder_result"));
        /**
         * `positions` and `counts` are encoded as two separate lists, each with its own length
         * prefix; nothing in the codec ties their sizes together.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChestFinderResultPayload> CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, ChestFinderResultPayload::queriedItem,
                BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), ChestFinderResultPayload::positions,
                ByteBufCodecs.INT.apply(ByteBufCodecs.list()), ChestFinderResultPayload::counts,
                ChestFinderResultPayload::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
