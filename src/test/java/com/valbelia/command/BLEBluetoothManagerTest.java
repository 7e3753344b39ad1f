/*
 * Checks the static pack methods of BLEBluetoothManager. Each returns bytes that FunDoPktCodec
 * decodes into a frame with a module, a command, a sequence and a laid-out payload. Otherwise it
 * returns a text frame made of a fixed prefix, the parameter's length and the parameter. Sequence
 * numbers advance from one binary pack call to the next, so the order of calls within a test
 * matters.
 */
package com.valbelia.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting and sync frames built for the watch: binary frames decode as FunDo frames, text frames read as MTK commands. */
@RunWith(RobolectricTestRunner.class)
public class BLEBluetoothManagerTest {
    @Test
    public void binaryFramesCarryModuleCommandSequenceAndTheLaidOutBody() {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.DECEMBER, 16, 9, 30, 5);
        // The payload is the year's last two digits, the month counted from one (Calendar.DECEMBER
        // is 11 but the byte reads 12), then day, hour, minute and second, and finally 1 for the
        // true flag.
        FunDoPkt first = FunDoPkt.FunDoPktCodec.decode(BLEBluetoothManager.BLE_COMMAND_a2d_settime_pack(time, true));
        assertEquals(0x02, first.getModule());
        assertEquals(0x20, first.getCommand());
        assertArrayEquals(new byte[] {26, 12, 16, 9, 30, 5, 1}, first.getPayload());

        HashMap<String, Object> alarm = new HashMap<>(Map.of("enable", true, "hour", 7, "minute", 15, "repeat", "1000001", "label", "Run"));
        FunDoPkt alarms = FunDoPkt.FunDoPktCodec.decode(BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(List.of(alarm)));
        assertEquals(0x46, alarms.getCommand());
        // Each binary pack takes the next sequence number, here one past the time frame.
        assertEquals(first.getSeq() + 1, alarms.getSeq());
        // A single alarm still fills a 140-byte payload.
        assertEquals(140, alarms.getPayload().length);
        // Hour 7 and minute 15 come first, then 0xC1: the repeat string 1000001 read as binary is
        // 0x41, and 0xC1 is that with the top bit set too; a zero and the label follow.
        assertArrayEquals(new byte[] {7, 15, (byte) 0xC1, 0, 'R', 'u', 'n'}, Arrays.copyOf(alarms.getPayload(), 7));

        // the same field RequestBuilder writes, most significant byte first
        byte[] pressure = FunDoPkt.FunDoPktCodec.decode(BLEBluetoothManager.BLE_COMMAND_a2d_setSeaLevelPressure_pack(1013)).getPayload();
        // 1013 is 0x03F5.
        assertArrayEquals(new byte[] {0x03, (byte) 0xF5}, pressure);
    }

    @Test
    public void hourlyWeatherCarriesEachDayAndHour() {
        Map<String, Object> today = Map.of("lowTem", -3, "highTem", 8, "code", 2, "curTem", 5,
                "hourly", List.of(Map.of("tem", 4, "code", 1), Map.of("tem", 6, "code", 2)));
        FunDoPkt weather = FunDoPkt.FunDoPktCodec.decode(BLEBluetoothManager.BLE_COMMAND_a2d_synWeatherData_pack(today));
        assertEquals(0x03, weather.getModule());
        assertEquals(0x39, weather.getCommand());
        byte[] payload = weather.getPayload();
        assertEquals(42, payload.length);
        // Low, high, code and current come first as signed bytes, so -3 reads back as -3.
        assertArrayEquals(new byte[] {-3, 8, 2, 5}, Arrays.copyOf(payload, 4));
        // From offset 28 each hour gives a temperature and then a code; hours not in the list are
        // zero.
        assertArrayEquals(new byte[] {4, 1, 6, 2, 0, 0}, Arrays.copyOfRange(payload, 28, 34));
    }

    @Test
    public void textFramesCarryTheirLengthAndRepeatDays() {
        // The number before the parameter, 6, is the length of GET,15.
        assertEquals("KCT_PEDOMETER kct_pedometer 0 0 6 GET,15", new String(BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKGetAlarmClocks_pack()));
        HashMap<String, Object> weekend = new HashMap<>(Map.of("time", "07:15", "repeat", "0000011", "ring", 2, "enable", 1));
        HashMap<String, Object> invalid = new HashMap<>(Map.of("time", "08:00", "repeat", "weekdays", "ring", 1, "enable", 1));
        String frame = new String(BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack(List.of(weekend, invalid)));
        String param = frame.substring(frame.indexOf("SET,13"));
        // The length field counts the characters from SET,13 to the end of the frame.
        assertEquals("KCT_PEDOMETER kct_pedometer 0 0 " + param.length() + " " + param, frame);
        // The repeat value weekdays is sent as 0000000, while 0000011 passes unchanged.
        assertEquals(true, param.contains("07:15|0000011|2|") && param.contains("08:00|0000000|1|"));
    }
}
