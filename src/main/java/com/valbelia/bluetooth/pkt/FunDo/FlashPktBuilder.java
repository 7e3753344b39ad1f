package com.valbelia.bluetooth.pkt.FunDo;

import com.valbelia.bluetooth.utils.bytes.ByteReader;

/**
 * Module 0x14 packets: data pushed into the watch's flash; a require-write (type 1) is answered
 * by type 2, each block (type 3) by type 4.
 */
public class FlashPktBuilder extends FunDoPkt {
    public static final int COMMAND_CODE = 0x14;

    public FlashPktBuilder(byte[] rawBytes) {
        super(rawBytes);
    }

    /**
     * Returns a builder with only the module byte preset to COMMAND_CODE.
     */
    public static FunDoPkt.Builder newBuilder() {
        return FunDoPkt.newBuilder()
                .setModule(COMMAND_CODE);
    }

    /**
     * The types of the exchange this packet starts: the request and its answers.
     */
    @Override
    protected int[] getSubTypes() {
        switch (getType()) {
            case 1: return new int[]{1, 2};
            case 3: return new int[]{3, 4};
            case 5: return new int[]{5, 6};
            default: return null;
        }
    }

    /**
     * Asks the watch to take data of a category: category, subcategory (u32), then as many of id
     * (u32), UI theme type (u8), UI index (u24), max age and max after (u32 each) as are given, up
     * to the first that is not: the widths the watch's answer gives the same fields.
     */
    public static FunDoPkt.Builder requireWrite(int category, int subCategory, Long id, Integer uiThemeType,
                                                Integer uiIndex, Long maxAgo, Long maxAfter) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(category);
        byte[] u32 = new byte[4];
        ByteReader.writeUInt32(u32, 0, subCategory);
        out.writeBytes(u32);
        Number[] optional = {id, uiThemeType, uiIndex, maxAgo, maxAfter};
        int[] widths = {4, 1, 3, 4, 4};
        for (int i = 0; i < optional.length && optional[i] != null; i++) {
            ByteReader.writeUInt32(u32, 0, optional[i].longValue());
            out.write(u32, 4 - widths[i], widths[i]);
        }
        return newBuilder().setCommand(1).setPayload(out.toByteArray());
    }

    /** One block of the data: block count and block index (u16 each), then the bytes. */
    public static FunDoPkt.Builder writeFlashData(int blockTotal, int blockIndex, byte[] data, int offset, int length) {
        byte[] payload = new byte[4 + length];
        ByteReader.writeUnsignedShort(payload, 0, blockTotal);
        ByteReader.writeUnsignedShort(payload, 2, blockIndex);
        System.arraycopy(data, offset, payload, 4, length);
        return newBuilder().setCommand(3).setPayload(payload);
    }
}
