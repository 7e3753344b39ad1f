package com.lorvevel.libbase.RaceCommand.packet;

import com.lorvevel.libutils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Race 封包
 * <p>
 * 封包內容如下，[ ]中為 byte 數
 * [1] [1] [2]  [2]   [N=0...]
 * [typeFlag | headerCode]
 * [header] 如 0x5A
 * [lBody] 長度 (Command ID + payload)，低位
 * [hBody] 長度，高位
 * [idLsb] Command ID，低位
 * [idMsb] Command ID，高位
 * [payload] 封包資料
 */
public class RacePacket {
    private static final String TAG = "Lorvevel_RacePacket";
    public static final int HEADER_SIZE = 6;
    /**
     * This is static, so one call to setUseHeaderCode changes what encode() produces for every
     * packet.
     */
    static boolean useHeaderCode = false;//判斷是否使用header code
    /**
     * These are the low bits of the first byte; buildPacket ORs the header code into them, e.g.
     * 0x10 | 0x05 = 0x15.
     */
    protected byte typeFlag = 0x05;
    private byte header;
    //封包長度
    private byte[] lengthBytes = new byte[2];
    private int packetLength;
    //命令代碼
    private byte[] idBytes = new byte[2];
    private int commandId;
    //參數
    private byte[] payload;
    private byte headerCode = 0x10;//封包代碼
    private PacketStatus state = PacketStatus.NotSend;
    /**
     * Holds four bytes; the parsing constructor fills it from offset 7 and subclasses may replace
     * it.
     */
    protected byte[] data = new byte[4];
    protected byte[] response = new byte[4];
    protected byte resultCode = -1;
    protected int sequence = 0;
    private int sendCount;


    /**
     * Constructs a new RacePacket with the specified header, command IDs, and payload.
     *
     * @param header   the header byte of the packet
     * @param commands the command IDs associated with the packet
     * @param payload  the payload byte array of the packet
     */
    public RacePacket(byte header, byte[] commands, byte[] payload) {
        this.header = header;
        idBytes = commands;
        // The command ID is little endian, so bytes {0x31, 0x04} give 0x0431. The array needs at
        // least two entries.
        commandId = (idBytes[0] & 0xff) | ((idBytes[1] & 0xff) << 8);
        setPayload(payload);
    }

    /**
     * - 組合封包
     *
     * @param headerCode {RacePacket#useHeaderCode}
     * @return byte[]
     */
    public byte[] buildPacket(byte headerCode) {

        // Layout is flag, header, two length bytes, two ID bytes, then payload; a null payload
        // gives exactly HEADER_SIZE (6) bytes.
        List<Byte> byteCmd = new ArrayList<>();
        //1. TypeFlag
        byteCmd.add((byte) (headerCode | typeFlag));
        //2.header
        byteCmd.add(header);
        //3.length
        byteCmd.add(lengthBytes[0]);
        byteCmd.add(lengthBytes[1]);
        //4.idBytes
        byteCmd.add(idBytes[0]);
        byteCmd.add(idBytes[1]);
        //5. payload
        if (payload != null) {
            for (byte b : payload) {
                byteCmd.add(b);
            }
        }


        Byte[] s = byteCmd.toArray(new Byte[byteCmd.size()]);
        int l = s.length;
        byte[] b = new byte[l];
        for (int i = 0; i < l; i++) {
            b[i] = s[i];
        }
        return b;
    }


    /**
     * Always built without the header code, whatever useHeaderCode says; RelayDataPacket embeds
     * this form.
     */
    public byte[] toBytes() {
        return buildPacket((byte) 0);
    }

    /**
     * 組合封包，啟用 useHeaderCode 時帶入 headerCode
     */
    public byte[] encode() {
        if (useHeaderCode) {
            return buildPacket(headerCode);
        }
        return toBytesPlain();
    }

    public byte[] toBytesPlain() {
        return buildPacket((byte) 0);
    }

    public void incrementSendCount() {
        sendCount++;
    }

    public boolean isStandardHeader() {
        return this.header == 0x5a;
    }

    /**
     * Three or more sends count as exhausted, and only incrementSendCount raises the count.
     */
    public boolean isRetryExhausted() {
        return sendCount >= 3;
    }

    public String toHexString() {
        return ByteUtils.toSpacedHexString(encode());
    }
    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }
    public PacketStatus getState() {
        return state;
    }

    /**
     * 設置是否使用HeaderCode，預設不使用。
     *
     * @param useHeaderCode
     */
    public static void setUseHeaderCode(boolean useHeaderCode) {
        RacePacket.useHeaderCode = useHeaderCode;
    }


    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }


    /**
     * - 設置payload，並更新header中的長度
     *
     * @param payload payload
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
        // The length covers the command ID plus payload but not the first four bytes: 2 ID + 10
        // payload = 12, sent as {0x0C, 0x00}.
        this.packetLength = idBytes.length;
        if (payload != null) {
            this.packetLength += payload.length;
            this.payload = payload;
        }

        // Stored low byte first; a length above 0xFFFF loses its high bits.
        lengthBytes[0] = (byte) (packetLength & 0xFF);
        lengthBytes[1] = (byte) ((packetLength >> 8) & 0xFF);
    }
    public int getSequence() {
        return sequence;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setState(PacketStatus state) {
        this.state = state;
    }
    /**
     * Parses a received frame: byte 6 becomes resultCode and bytes 7..10 fill data, so input
     * shorter than 11 bytes throws. Header, ID and payload stay unset.
     */
    public RacePacket(byte[] packet) {
        System.arraycopy(packet, 7, data, 0, data.length);
        resultCode = packet[6];
    }

    public RacePacket(byte header, int command, byte[] data) {
        this.header = header;
        this.commandId = command;
        // Stored low byte first to match the order on the wire.
        this.idBytes = new byte[] { (byte) (command & 0xFF), (byte) ((command >> 8) & 0xFF)};
        setPayload(data);
    }

    /**
     * 快速構造 RacePacket，不帶 payload
     *
     * @param headerCode useHeaderCode 時與 typeFlag 組成第一個 byte
     * @param header 0x5a ( default)
     * @param command command id，如 MMI_Status_Query
     */
    public RacePacket(byte headerCode, byte header, int command) {
        // Set after the chained call so it overrides the 0x10 default; it only takes effect when
        // useHeaderCode is on.
        this(header, command, null);
        this.headerCode = headerCode;
    }

    public RacePacket(byte header, int command) {
        this(header, command, null);
    }

}
