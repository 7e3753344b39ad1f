package com.valbelia.bluetooth.pkt.FunDo;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.Pkt;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * A binary FunDo frame: a 13-byte header, then the payload.
 * <pre>
 * [0]     0xBA
 * [1]     flags: 0x40 more frames of the same message follow, 0x20 last frame, 0x10 ack required,
 *         0x08 encrypted, 0x04 realtime
 * [2]     protocol version
 * [3]     session id
 * [4..5]  payload length, big-endian
 * [6..7]  sequence number, big-endian
 * [8]     module
 * [9]     0
 * [10]    command
 * [11..12] tag, big-endian
 * </pre>
 * A message longer than one frame is sent as frames of the same module, command and sequence, all
 * but the last with the more flag.
 */
public class FunDoPkt extends Pkt {
    public static final byte START = (byte) 0xBA;
    public static final int HEADER_SIZE = 13;
    public static final int FLAG_MORE = 0x40;
    public static final int FLAG_LAST = 0x20;
    public static final int FLAG_ACK = 0x10;
    public static final int FLAG_ENCRYPT = 0x08;
    public static final int FLAG_REALTIME = 0x04;

    private final int flags;
    private final int version;
    private final int sessionId;
    private final int expectedLength;
    private final int seq;
    private final int module;
    private final int command;
    private final int tag;
    private byte[] payload;
    private boolean encrypt;
    @Nullable
    private Long timeout;

    /**
     * Reads the header; the payload is what follows it, at most the length the header declares
     * (less while the frame is still arriving).
     */
    public FunDoPkt(byte[] raw) {
        super(raw);
        if (raw.length < HEADER_SIZE || raw[0] != START) {
            throw new IllegalArgumentException("not a FunDo frame: " + raw.length + " bytes");
        }
        flags = raw[1] & 0xFF;
        version = raw[2] & 0xFF;
        sessionId = raw[3] & 0xFF;
        expectedLength = (raw[4] & 0xFF) << 8 | (raw[5] & 0xFF);
        seq = (raw[6] & 0xFF) << 8 | (raw[7] & 0xFF);
        module = raw[8] & 0xFF;
        command = raw[10] & 0xFF;
        tag = (raw[11] & 0xFF) << 8 | (raw[12] & 0xFF);
        payload = Arrays.copyOfRange(raw, HEADER_SIZE, Math.min(raw.length, HEADER_SIZE + expectedLength));
        encrypt = (flags & FLAG_ENCRYPT) != 0;
    }

    protected FunDoPkt(int module, int command, boolean encrypt, boolean ackRequired, boolean realtime, @Nullable Integer version, byte[] payload, @Nullable Boolean more, @Nullable Long timeout) {
        this(newBuilder().setModule(module).setCommand(command).setEncrypt(encrypt).setAckRequired(ackRequired)
                .setRealtime(realtime).setVersion(version == null ? 0 : version).setMore(more != null && more)
                .setPayload(payload).encode());
        this.timeout = timeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getModule() {
        return module;
    }

    public int getCommand() {
        return command;
    }

    /**
     * The command, which picks the packet's type within its module.
     */
    public int getType() {
        return command;
    }

    public int getSeq() {
        return seq;
    }

    public int getTag() {
        return tag;
    }

    public int getFlags() {
        return flags;
    }

    public int getVersion() {
        return version;
    }

    public int getSessionId() {
        return sessionId;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The payload length the header declares.
     */
    public int getExpectedLength() {
        return expectedLength;
    }

    /**
     * Adds bytes that arrived later to the payload.
     */
    public void appendBytes(byte[] data) {
        byte[] joined = Arrays.copyOf(payload, payload.length + data.length);
        System.arraycopy(data, 0, joined, payload.length, data.length);
        payload = joined;
    }

    /**
     * Appends the raw pieces that arrived for this packet before its message was complete.
     */
    public void setPayloadChunks(java.util.List<byte[]> chunks) {
        for (byte[] chunk : chunks) {
            appendBytes(chunk);
        }
    }

    /**
     * Whether the packet is a later frame of the same message as this one.
     */
    private boolean sameMessage(FunDoPkt pkt) {
        return pkt.module == module && pkt.command == command && pkt.seq == seq;
    }

    public boolean isAckRequired() {
        return (flags & FLAG_ACK) != 0;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isRealtime() {
        return (flags & FLAG_REALTIME) != 0;
    }

    @Override
    public boolean hasMore() {
        return (flags & FLAG_MORE) != 0;
    }

    /**
     * Each answer frame tells whether more follow.
     */
    @Override
    public boolean isMultiPart() {
        return true;
    }

    /**
     * A packet that itself answers another one waits for nothing.
     */
    @Override
    public boolean hasClasses() {
        return !needsResponse();
    }

    @Nullable
    @Override
    public Long getTimeout() {
        return timeout;
    }

    /**
     * The header as received, with the length of the whole payload, and the payload.
     */
    @Override
    public byte[] toBytes() {
        byte[] bytes = Arrays.copyOf(getBytes(), HEADER_SIZE + payload.length);
        bytes[4] = (byte) (payload.length >> 8);
        bytes[5] = (byte) payload.length;
        System.arraycopy(payload, 0, bytes, HEADER_SIZE, payload.length);
        return bytes;
    }

    /**
     * An answer has the same module. Within an exchange of several types (getSubTypes) any of
     * them answers; otherwise the same command.
     */
    @Override
    public boolean matches(Pkt pkt) {
        if (!(pkt instanceof FunDoPkt) || ((FunDoPkt) pkt).module != module) {
            return false;
        }
        int other = ((FunDoPkt) pkt).command;
        int[] subTypes = getSubTypes();
        if (subTypes == null) {
            return other == command;
        }
        for (int type : subTypes) {
            if (type == other) {
                return true;
            }
        }
        return false;
    }

    /**
     * The types of the exchange this packet starts, itself first; null when it is a single type.
     */
    @Nullable
    protected int[] getSubTypes() {
        return null;
    }

    /**
     * Whether this packet's type answers an earlier packet.
     */
    protected boolean needsResponse() {
        return false;
    }

    public static class Builder {
        private int module, command, tag, flags, seq, sessionId, version;
        private byte[] payload = new byte[0];
        @Nullable
        private Long timeout;

        public Builder setModule(int module) {
            this.module = module;
            return this;
        }

        public Builder setCommand(int command) {
            this.command = command;
            return this;
        }

        public Builder setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setMore(boolean more) {
            return flag(FLAG_MORE, more);
        }

        public Builder setLast(boolean last) {
            return flag(FLAG_LAST, last);
        }

        public Builder setAckRequired(boolean ackRequired) {
            return flag(FLAG_ACK, ackRequired);
        }

        public Builder setEncrypt(boolean encrypt) {
            return flag(FLAG_ENCRYPT, encrypt);
        }

        public Builder setRealtime(boolean realtime) {
            return flag(FLAG_REALTIME, realtime);
        }

        private Builder flag(int flag, boolean on) {
            flags = on ? flags | flag : flags & ~flag;
            return this;
        }

        public Builder setSeq(int seq) {
            this.seq = seq;
            return this;
        }

        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            this.payload = payload == null ? new byte[0] : payload;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        byte[] encode() {
            byte[] bytes = new byte[HEADER_SIZE + payload.length];
            bytes[0] = START;
            bytes[1] = (byte) flags;
            bytes[2] = (byte) version;
            bytes[3] = (byte) sessionId;
            bytes[4] = (byte) (payload.length >> 8);
            bytes[5] = (byte) payload.length;
            bytes[6] = (byte) (seq >> 8);
            bytes[7] = (byte) seq;
            bytes[8] = (byte) module;
            bytes[10] = (byte) command;
            bytes[11] = (byte) (tag >> 8);
            bytes[12] = (byte) tag;
            System.arraycopy(payload, 0, bytes, HEADER_SIZE, payload.length);
            return bytes;
        }

        /**
         * The packet, of its module's class.
         */
        public FunDoPkt build() {
            FunDoPkt pkt = FunDoPktCodec.decode(encode());
            pkt.timeout = timeout;
            return pkt;
        }
    }

    public static class FunDoPktCodec {
        public static FunDoPkt decode(byte[] data) {
            return decode(data, false);
        }

        /**
         * The packet of the frame's module; encrypted marks it as sent or received encrypted.
         */
        public static FunDoPkt decode(byte[] data, boolean encrypted) {
            FunDoPkt pkt;
            switch (data.length > 8 ? data[8] & 0xFF : -1) {
                case FunDoPktType3.COMMAND_CODE:
                    pkt = new FunDoPktType3(data);
                    break;
                case FunDoPktType18.COMMAND_CODE:
                    pkt = new FunDoPktType18(data);
                    break;
                case DfuPkt.COMMAND_CODE:
                    pkt = new DfuPkt(data);
                    break;
                case SystemFlashPkt.COMMAND_CODE:
                    pkt = new SystemFlashPkt(data);
                    break;
                case FunDoHandshakePkt.COMMAND_CODE:
                    pkt = new FunDoHandshakePkt(data);
                    break;
                case BindPkt.COMMAND_CODE:
                    pkt = (data.length > 10 && (data[10] & 0xFF) >= 0x55) ? new BindPkt(data) : new FindDevicePkt(data);
                    break;
                case SettingsPkt.COMMAND_CODE:
                    pkt = new SettingsPkt(data);
                    break;
                case CameraPkt.COMMAND_CODE:
                    pkt = new CameraPkt(data);
                    break;
                case NotificationPkt.COMMAND_CODE:
                    pkt = new NotificationPkt(data);
                    break;
                case SportsHistoryPkt.COMMAND_CODE:
                    pkt = new SportsHistoryPkt(data);
                    break;
                case HeartRatePkt.COMMAND_CODE:
                    pkt = new HeartRatePkt(data);
                    break;
                case HistoryPkt.COMMAND_CODE:
                    pkt = new HistoryPkt(data);
                    break;
                case DevicePkt.COMMAND_CODE:
                    pkt = new DevicePkt(data);
                    break;
                case QrCodePkt.COMMAND_CODE:
                    pkt = new QrCodePkt(data);
                    break;
                case FlashPktBuilder.COMMAND_CODE:
                    pkt = new FlashPktBuilder(data);
                    break;
                case CustomClockDialPkt.COMMAND_CODE:
                    pkt = new CustomClockDialPkt(data);
                    break;
                case SportAssistPkt.COMMAND_CODE:
                    pkt = new SportAssistPkt(data);
                    break;
                case FunDoSetupPkt.COMMAND_CODE:
                    pkt = new FunDoSetupPkt(data);
                    break;
                default:
                    pkt = new FunDoPkt(data);
            }
            pkt.encrypt |= encrypted;
            return pkt;
        }
    }

    /**
     * Puts messages back together from the notifications they arrive in: a frame may be split
     * across notifications, several frames may share one, and a message may span several frames.
     * Bytes that are not a frame come out as raw data.
     */
    public static class FunDoReassembler {
        private byte[] buffer = new byte[0];
        @Nullable
        private FunDoPkt pending;
        @Nullable
        private FunDoPkt partial;
        private final ArrayDeque<byte[]> pendingRaw = new ArrayDeque<>();

        public static class ReassembleResult {
            /** Bytes that are not a frame. */
            public byte[] raw;
            /** A whole message. */
            public FunDoPkt packet;
            /** A message left unfinished when another one began; rawPacket is the same. */
            public FunDoPkt fallback;
            public FunDoPkt rawPacket;
            /** A frame that does not decode. */
            public Throwable error;
        }

        /**
         * Adds the notification (none when null) and gives the next result, or null until one is
         * whole. Call again with null to drain the results already buffered.
         */
        public ReassembleResult feed(@Nullable byte[] data) {
            if (data != null) {
                buffer = join(buffer, data);
            }
            partial = null;
            ReassembleResult result = new ReassembleResult();
            while (buffer.length > 0) {
                if (buffer[0] != START) {
                    int end = 1;
                    while (end < buffer.length && buffer[end] != START) end++;
                    result.raw = Arrays.copyOf(buffer, end);
                    buffer = Arrays.copyOfRange(buffer, end, buffer.length);
                    return result;
                }
                if (buffer.length < HEADER_SIZE) {
                    return null;
                }
                int total = HEADER_SIZE + ((buffer[4] & 0xFF) << 8 | (buffer[5] & 0xFF));
                if (buffer.length < total) {
                    return null;
                }
                byte[] frame = Arrays.copyOf(buffer, total);
                FunDoPkt pkt;
                try {
                    pkt = FunDoPktCodec.decode(frame);
                } catch (RuntimeException e) {
                    buffer = Arrays.copyOfRange(buffer, total, buffer.length);
                    result.error = e;
                    result.raw = frame;
                    return result;
                }
                if (pending != null && !pending.sameMessage(pkt)) {
                    result.fallback = result.rawPacket = pending;
                    pending = null;
                    pendingRaw.clear();
                    return result;
                }
                buffer = Arrays.copyOfRange(buffer, total, buffer.length);
                pendingRaw.add(frame);
                if (pending == null) {
                    pending = pkt;
                } else {
                    pending.appendBytes(pkt.getPayload());
                }
                if (!pkt.hasMore()) {
                    // A message of several frames: the first frame's header with the last one's
                    // flags and the whole length.
                    byte[] whole = pending.toBytes();
                    whole[1] = frame[1];
                    result.packet = pending == pkt ? pkt : FunDoPktCodec.decode(whole);
                    result.packet.payload = pending.payload;
                    pending = null;
                    pendingRaw.clear();
                    return result;
                }
            }
            return null;
        }

        /**
         * The message being received: one whose later frames are still to come, or a frame of
         * which only a part has arrived.
         */
        @Nullable
        public FunDoPkt peekPending() {
            if (pending != null) {
                return pending;
            }
            if (partial == null && buffer.length >= HEADER_SIZE && buffer[0] == START) {
                partial = FunDoPktCodec.decode(buffer);
            }
            return partial;
        }

        /**
         * The next frame received so far for the pending message.
         */
        @Nullable
        public byte[] nextRaw() {
            return pendingRaw.poll();
        }

        public int remaining() {
            return pendingRaw.size();
        }

        public void reset() {
            buffer = new byte[0];
            pending = null;
            partial = null;
            pendingRaw.clear();
        }

        private static byte[] join(byte[] a, byte[] b) {
            byte[] joined = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, joined, a.length, b.length);
            return joined;
        }
    }
}
