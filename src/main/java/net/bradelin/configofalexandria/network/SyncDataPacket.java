/*
 * Carries a serialized item-config snapshot from server to client in chunks. split writes the
 * whole SyncData into one byte array and slices it into numbered packets, encode and decode move
 * each packet over the wire, and handle appends the arriving parts to a static buffer. The static
 * fields below hold one reassembly across calls to handle, which expects parts 0 through
 * totalParts-1 in order. After the last part, the bytes are parsed back into SyncData and handed
 * to the client side only.
 */
package net.bradelin.configofalexandria.network;

import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.bradelin.configofalexandria.client.AlexandriaClient;
import net.bradelin.configofalexandria.data.SyncData;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * One part of the item-config sync stream.
 *
 * <p>The serialized snapshot is cut into parts of at most {@link #MAX_PART_SIZE} bytes, and the
 * client reassembles them. Packets process in order, so a fresh part 0 starts a new reassembly
 * (discarding an unfinished one).
 */
public record SyncDataPacket(int part, int totalParts, byte[] bytes) {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Max bytes per part (512 KiB). */
    private static final int MAX_PART_SIZE = 512 * 1024;

    /**
     * Null while no reassembly is running, and after a completed or rejected one, so stray later
     * parts are refused until a new part 0.
     */
    @Nullable
    private static ByteArrayOutputStream pending;
    private static int pendingParts;
    private static int nextPart;

    /**
     * Serializes {@code data} and cuts it into packets.
     */
    public static List<SyncDataPacket> split(SyncData data) {
        FriendlyByteBuf whole = new FriendlyByteBuf(Unpooled.buffer());
        byte[] all;
        try {
            data.write(whole);
            all = new byte[whole.readableBytes()];
            whole.readBytes(all);
        } finally {
            // Released in finally so the buffer is freed even when write throws.
            whole.release();
        }

        // Ceiling division: 1,200,000 bytes gives (1,200,000 + 524,287) / 524,288 = 3 parts, and
        // empty data still yields one empty part.
        int parts = Math.max(1, (all.length + MAX_PART_SIZE - 1) / MAX_PART_SIZE);
        List<SyncDataPacket> packets = new ArrayList<>(parts);
        for (int i = 0; i < parts; i++) {
            int start = i * MAX_PART_SIZE;
            // Only the last slice is short; in that example part 2 covers 1,048,576 to 1,200,000.
            int end = Math.min(all.length, start + MAX_PART_SIZE);
            packets.add(new SyncDataPacket(i, parts, Arrays.copyOfRange(all, start, end)));
        }
        return packets;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(part);
        buf.m_130130_(totalParts);
        buf.m_130087_(bytes);
    }

    public static SyncDataPacket decode(FriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so their order must mirror the field order
        // written in encode.
        return new SyncDataPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130101_(MAX_PART_SIZE));
    }

    public static void handle(SyncDataPacket packet, Supplier<NetworkEvent.Context> context) {
        if (packet.part == 0) {
            pending = new ByteArrayOutputStream();
            pendingParts = packet.totalParts;
            nextPart = 0;
        }
        // A gap, duplicate or changed total drops the whole reassembly rather than just this part.
        if (pending == null || packet.part != nextPart || packet.totalParts != pendingParts) {
            LOGGER.warn("Ignoring out-of-order item config sync part {}/{}", packet.part + 1, packet.totalParts);
            pending = null;
            return;
        }
        pending.writeBytes(packet.bytes);
        nextPart++;
        if (nextPart < pendingParts) {
            return;
        }

        byte[] all = pending.toByteArray();
        // Cleared before parsing so a failed read leaves no stale state behind.
        pending = null;
        if (pendingParts > 1) {
            LOGGER.debug("Reassembled item config sync from {} parts ({} bytes)", pendingParts, all.length);
        }
        SyncData data;
        try {
            data = SyncData.read(new FriendlyByteBuf(Unpooled.wrappedBuffer(all)));
        } catch (RuntimeException e) {
            LOGGER.error("Could not read the item config data sent by the server", e);
            return;
        }
        // Runs only on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AlexandriaClient.onServerData(data));
    }
}
