/*
 * Checks MtkPkt.Factory.valueOf. It reads a comma-separated text frame, strips an optional
 * pedometer prefix and length, and picks a subclass from the leading fields; unknown text falls
 * back to plain MtkPkt. A request matches only the reply that echoes its own fields.
 */
package com.valbelia.bluetooth.pkt.mtk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valbelia.bluetooth.pkt.Pkt;
import org.junit.Test;

public class MtkPktTest {
    @Test
    public void framesParseToTheirClassesAndRequestsKnowTheirAnswers() {
        MtkPkt request = MtkPkt.Factory.valueOf("SET,12,1");
        assertSame(ChainToBatteryPkt.class, request.getClass());
        // The prefix is followed by 10, the length of RET,SET,12, and text keeps only what comes
        // after it.
        MtkPkt answer = MtkPkt.Factory.valueOf(MtkPkt.PEDOMETER_PREFIX + "10 RET,SET,12");
        assertSame(BatteryPkt.class, answer.getClass());
        assertEquals("RET,SET,12", answer.text);
        assertTrue(request.hasClasses());
        assertTrue(request.matches(answer));
        // A RET for SET,13 does not answer SET,12.
        assertFalse(request.matches(MtkPkt.Factory.valueOf("RET,SET,13")));
        // 8 / 0.48 is about 16.67, and the cast truncates it to 16, giving 10016 ms.
        assertEquals(Long.valueOf(10000 + (long) (8 / 0.48)), request.getTimeout());

        assertSame(GetPkt10.class, MtkPkt.Factory.valueOf("GET,10").getClass());
        assertTrue(MtkPkt.Factory.valueOf("SETNEW,1,7").matches(MtkPkt.Factory.valueOf("RET,SETNEW,1,0")));
        assertTrue(MtkPkt.Factory.valueOf("SET,24").matches(MtkPkt.Factory.valueOf("RET,SET,24")));
        // An answer can differ by more than a RET prefix: SETNEW,1,7 takes RET,SETNEW,1,0, and
        // PS,SET takes PS,RET.
        assertTrue(MtkPkt.Factory.valueOf("PS,SET").matches(MtkPkt.Factory.valueOf("PS,RET")));

        MtkPkt weather = MtkPkt.Factory.valueOf("WEATHER;1;sunny,22");
        assertSame(TextPkt.class, weather.getClass());
        // Semicolon-separated WEATHER text becomes a TextPkt with the text kept whole.
        assertEquals("WEATHER;1;sunny,22", weather.text);

        MtkPkt unknown = MtkPkt.Factory.valueOf("HELLO,1,2,");
        assertSame(MtkPkt.class, unknown.getClass());
        // The trailing comma keeps an empty last field, so four fields come back.
        assertArrayEquals(new String[] {"HELLO", "1", "2", ""}, unknown.fields);
        assertFalse(unknown.hasClasses());
        assertSame(MtkPkt.class, MtkPkt.Factory.valueOf("").getClass());
        // The generic codec recognises text bytes as an MTK frame and reaches the same class.
        assertSame(GetPkt10.class, Pkt.Codec.decode("GET,10".getBytes(), false).getClass());
    }
}
