/*
 * Checks the FunDo binary frame. Building a frame and decoding its bytes gives back the same class
 * and header fields. FunDoReassembler rejoins byte chunks and multi-frame messages. Each module's
 * builder and decoder lead to one packet class. matches() decides which frame answers a request,
 * and the tests fix which pairs do and which do not. Both the generic Pkt.Codec and FunDoPktCodec
 * reach these classes from raw bytes.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvelio.fundo.bean.SportsHistory;
import com.valbelia.bluetooth.pkt.Pkt;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class FunDoPktTest {
    @Test
    public void builtFrameDecodesBackWithTheSameFields() {
        // The Type3 builder yields FunDoPktType3, and the 5000 timeout is kept as a Long.
        FunDoPkt pkt = FunDoPktType3.newBuilder().setCommand(FunDoPktType3.TYPE_49).setSeq(0x1234).setTag(0xBEEF)
                .setAckRequired(true).setEncrypt(true).setVersion(2).setPayload(new byte[] {1, 2, 3}).setTimeout(5000).build();
        assertSame(FunDoPktType3.class, pkt.getClass());
        assertEquals(Long.valueOf(5000), pkt.getTimeout());
        byte[] bytes = pkt.toBytes();
        // Three payload bytes give 16 in all, so the framing takes the other 13.
        assertEquals(16, bytes.length);
        assertEquals((byte) 0xBA, bytes[0]);
        // Sequence 0x1234 sits at bytes 6 and 7, most significant byte first.
        assertEquals(0x12, bytes[6]);
        assertEquals(0x34, bytes[7]);
        // Byte 8 holds the module, COMMAND_CODE, which reads back as 3, and byte 10 holds the
        // command, TYPE_49 = 0x31.
        assertEquals(FunDoPktType3.COMMAND_CODE, bytes[8]);
        assertEquals(FunDoPktType3.TYPE_49, bytes[10]);

        FunDoPkt back = (FunDoPkt) Pkt.Codec.decode(bytes, false);
        // Decoding picks the class from the module byte again, so the round trip ends at
        // FunDoPktType3.
        assertSame(FunDoPktType3.class, back.getClass());
        assertEquals(List.of(3, 0x31, 0x1234, 0xBEEF, 2), List.of(back.getModule(), back.getCommand(), back.getSeq(), back.getTag(), back.getVersion()));
        assertArrayEquals(new byte[] {1, 2, 3}, back.getPayload());
        // Every flag set on the builder comes back, and the unset realtime and more flags stay
        // off.
        assertTrue(back.isAckRequired() && back.isEncrypt() && !back.isRealtime() && !back.hasMore());
        // A sports-history record reads the same header fields from the frames it keeps.
        SportsHistory.Item item = new SportsHistory().new Item();
        item.addOriginData(bytes);
        assertEquals(List.of(3, 0x31, 0x1234), List.of(item.getCmd(), item.getCmdKey(), item.getCmdSeq()));

        // Within the 0x31 exchange, 0x32 answers; in module 0x12 only the same type does.
        assertTrue(pkt.matches(FunDoPktType3.newBuilder().setCommand(FunDoPktType3.TYPE_50).build()));
        assertFalse(pkt.matches(FunDoPktType3.newBuilder().setCommand(FunDoPktType3.TYPE_52).build()));
        // TYPE_50, the answer in this exchange, returns false from hasClasses.
        assertFalse(FunDoPktType3.newBuilder().setCommand(FunDoPktType3.TYPE_50).build().hasClasses());
        FunDoPkt type18 = FunDoPktType18.newBuilder().setCommand(FunDoPktType18.TYPE_2).build();
        assertSame(FunDoPktType18.class, type18.getClass());
        assertTrue(type18.matches(FunDoPktType18.newBuilder().setCommand(FunDoPktType18.TYPE_2).build()));
        // The module 0x12 frame does not match the module 3 frame.
        assertFalse(type18.matches(pkt));
    }

    @Test
    public void reassemblerJoinsSplitFramesAndMultiFrameMessages() {
        // The reassembler keeps state between feed calls: the bytes of a partial frame, a message
        // waiting on more frames, and the bytes left after a finished message.
        FunDoPkt.FunDoReassembler reassembler = new FunDoPkt.FunDoReassembler();
        byte[] first = FunDoPkt.newBuilder().setModule(7).setCommand(0xA5).setSeq(9).setMore(true).setPayload(new byte[] {1, 2, 3, 4}).build().toBytes();
        byte[] second = FunDoPkt.newBuilder().setModule(7).setCommand(0xA5).setSeq(9).setLast(true).setPayload(new byte[] {5, 6}).build().toBytes();

        // Ten bytes are not a whole frame, so nothing comes out; the rest completes the frame, but
        // its more flag holds the message open.
        assertNull(reassembler.feed(Arrays.copyOf(first, 10)));
        assertNull(reassembler.feed(Arrays.copyOfRange(first, 10, first.length)));
        assertEquals(7, reassembler.peekPending().getModule());
        // peekPending shows the held message and remaining reads 1 while it waits.
        assertEquals(1, reassembler.remaining());
        // Three extra bytes follow the closing frame in the same chunk, to show that trailing data
        // is kept.
        byte[] tail = Arrays.copyOf(second, second.length + 3);
        tail[second.length] = 'O';
        tail[second.length + 1] = 'K';
        tail[second.length + 2] = '!';
        FunDoPkt.FunDoReassembler.ReassembleResult result = reassembler.feed(tail);
        // The result joins the payloads, 4 + 2 = 6 bytes, under the messages' command.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, result.packet.getPayload());
        assertEquals(0xA5, result.packet.getCommand());
        // Feeding null drains what is left, so the three trailing bytes come back as raw; a second
        // null call finds nothing and no message is pending.
        assertArrayEquals("OK!".getBytes(), reassembler.feed(null).raw);
        assertNull(reassembler.feed(null));
        assertNull(reassembler.peekPending());
    }

    @Test
    public void eachModuleDecodesToItsPacketClassAndRequestsMatchTheirAnswers() {
        // The two lists line up by index, and each builder's frame with command 1 must decode to
        // the class at the same index.
        List<FunDoPkt.Builder> builders = List.of(DfuPkt.newBuilder(), SettingsPkt.newBuilder(), CameraPkt.newBuilder(),
                NotificationPkt.newBuilder(), SportsHistoryPkt.newBuilder(), HeartRatePkt.newBuilder(), HistoryPkt.newBuilder(),
                DevicePkt.newBuilder(), QrCodePkt.newBuilder(), FlashPktBuilder.newBuilder(), CustomClockDialPkt.newBuilder(),
                SportAssistPkt.newBuilder(), SystemFlashPkt.newBuilder(), FunDoSetupPkt.newBuilder(), FunDoHandshakePkt.newBuilder());
        List<Class<?>> classes = List.of(DfuPkt.class, SettingsPkt.class, CameraPkt.class, NotificationPkt.class, SportsHistoryPkt.class,
                HeartRatePkt.class, HistoryPkt.class, DevicePkt.class, QrCodePkt.class, FlashPktBuilder.class, CustomClockDialPkt.class,
                SportAssistPkt.class, SystemFlashPkt.class, FunDoSetupPkt.class, FunDoHandshakePkt.class);
        for (int i = 0; i < builders.size(); i++) {
            assertSame(classes.get(i), FunDoPkt.FunDoPktCodec.decode(builders.get(i).setCommand(1).build().toBytes()).getClass());
        }
        // module 5 holds the bond check and finding the watch
        assertSame(BindPkt.class, BindPkt.newBuilder().setCommand(0x56).build().getClass());
        assertSame(FindDevicePkt.class, FindDevicePkt.newBuilder().setCommand(0x50).build().getClass());

        FunDoPkt dialList = CustomClockDialPkt.newBuilder().setCommand(1).build();
        // In this module command 1 is answered by 7 but not by 3, and a DfuPkt frame with command
        // 2 does not match either.
        assertTrue(dialList.matches(CustomClockDialPkt.newBuilder().setCommand(7).build()));
        assertFalse(dialList.matches(CustomClockDialPkt.newBuilder().setCommand(3).build()));
        assertFalse(dialList.matches(DfuPkt.newBuilder().setCommand(2).build()));
        // Tag 3 on a 0xA0 history frame comes back through getHeader of FunDoDataPkt.
        assertEquals(3, ((FunDoDataPkt) HistoryPkt.newBuilder().setCommand(0xA0).setTag(3).build()).getHeader());
    }
}
