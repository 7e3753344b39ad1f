/*
 * Builds the byte arrays the app sends to a wearable over Bluetooth LE, one static method per
 * command, and matches the phone's locale to a numeric language id. Binary commands all follow one
 * path: PacketBuilder.build(command, key, data) makes the payload, PacketFrame.buildHeader (or
 * buildVersionedHeader) makes a header stamped with the next value of the shared sequence counter,
 * and Utils.concat joins header and payload. Text commands skip framing and the counter:
 * buildTextCommand and its inline copies join PACKET_PREFIX, the parameter's character count, a
 * space and the parameter, then encode with the platform charset. Overloads that take a Date,
 * Calendar, long or Map reduce their input to plain numbers and delegate to the overload that
 * writes bytes. The user-info methods also write the static weight and height fields and app
 * preferences, and several text commands read the protocol version from KCTBluetoothCommand to
 * choose an older or newer wording.
 */
package com.valbelia.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.ParseUtils;
import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds only static members apart from the lazily created singleton. Every pack method returns a
 * new array. The only mutable shared state is the sequence counter, the weight and height fields
 * and the singleton reference.
 */
public class BLEBluetoothManager {
    /**
     * Tag for the warnings and errors logged while BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack
     * reads its alarm maps.
     */
    private static final String LOG_TAG = "BLEBluetoothManager";
    /**
     * Set once by getInstance under the class lock and never cleared afterwards.
     */
    private static BLEBluetoothManager instance;

    /**
     * Fixed head of every text command. The parameter's character count and a space follow it, so
     * the parameter "GET,1" becomes this prefix followed by "5 GET,1".
     */
    private static final String PACKET_PREFIX = "KCT_PEDOMETER kct_pedometer 0 0 ";


    /**
     * Sequence number stamped into each binary header. getAndIncrement hands each call a distinct
     * value even when several threads pack at once. Text commands and raw file chunks never
     * consume a value. As Java int arithmetic, it wraps to negative after Integer.MAX_VALUE calls;
     * PacketFrame decides how much of it the header keeps.
     */
    private static AtomicInteger sequence = new AtomicInteger();

    /**
     * Last weight passed to a user-info command, 60 until then.
     * BLE_COMMAND_a2d_sendMTKSynUserInfo_pack and BLE_COMMAND_a2d_setInformation_pack overwrite
     * it.
     */
    public static int weight = 60;
    /**
     * Last height sent, 170 until then, written by the same two methods as weight.
     */
    public static int height = 170;


    /**
     * Builds the 12-byte sport summary. Bytes 0-5 hold year minus 2000, month, day, hour, minute
     * and second, one byte each. Bytes 6-9 hold distance via ByteReader.writeUInt32, and bytes
     * 10-11 hold duration via writeUnsignedShort.
     */
    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(int year, int month, int day, int hour, int minute, int second, int distance, int duration) {
        byte[] buffer = new byte[12];
        // A year of 2000 + n is sent as n. Years before 2000 or after 2255 wrap, because only the
        // low 8 bits survive the mask.
        buffer[0] = (byte) ((year - 2000) & 0xff);
        buffer[1] = (byte) (month & 0xff);
        buffer[2] = (byte) (day & 0xff);
        buffer[3] = (byte) (hour & 0xff);
        buffer[4] = (byte) (minute & 0xff);
        buffer[5] = (byte) (second & 0xff);
        ByteReader.writeUInt32(buffer, 6, (long) distance);
        ByteReader.writeUnsignedShort(buffer, 10, duration);
        byte[] dataPayload =
                new PacketBuilder().build( (byte) 0x19, (byte) 0x06, buffer);
        // Unlike most commands here, this one is framed by buildVersionedHeader with both leading
        // arguments 1 instead of the plain buildHeader. It still takes its number from the shared
        // counter.
        byte[] dataPacket = PacketFrame.buildVersionedHeader(1, 1, sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(Calendar time, int distance, int duration) {
        // Calendar.MONTH counts from 0, so 1 is added to send months as 1 to 12. Hours come from
        // HOUR_OF_DAY, 0 to 23, so no AM/PM handling is needed.
        return BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
                time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND), distance, duration);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(Date time, int distance, int duration) {
        // The Date is split into fields in the default time zone of Calendar.getInstance, so the
        // same instant sends different bytes on phones in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(calendar, distance, duration);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(long time, int distance, int duration) {
        // Epoch milliseconds are also read in the default time zone before being split into
        // fields.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return BLE_COMMAND_a2d_GPSInterconnTellSportInfo_pack(calendar, distance, duration);
    }

    /**
     * 发送 解除sos紧急求助
     */
    public static byte[] BLE_COMMAND_a2d_cancelSOS() {
        // Parameterless commands pass null as the data array, here and in the getters further
        // down. PacketBuilder decides how an absent payload is encoded.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x0d, (byte) 0x0b, null);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);

    }

    /**
     * Text replies that acknowledge the device's GET,1, GET,2 and GET,3. Each one is just its key
     * passed through buildTextCommand. The annotation's usableProtocolVersion records the protocol
     * range in which the key applies.
     */
    @KctMtkComment(addedInProtocolVersion = 1.0, desc = "response of the GET,1", key = "RET,1", usableProtocolVersion = "[1.00, 1.10)")
    public static byte[] BLE_COMMAND_a2d_retMTKSyncData_pack() {
        return buildTextCommand("RET,1");
    }

    @KctMtkComment(addedInProtocolVersion = 1.04, desc = "response of the GET,2", key = "RET,2", usableProtocolVersion = "[1.04, 1.10)")
    public static byte[] BLE_COMMAND_a2d_retMTKSyncStepsChunkData_pack() {
        return buildTextCommand("RET,2");
    }

    @KctMtkComment(addedInProtocolVersion = 1.04, desc = "response of the GET,3", key = "RET,3", usableProtocolVersion = "[1.04, 1.10)")
    public static byte[] BLE_COMMAND_a2d_retMTKSyncSleepChunkData_pack() {
        return buildTextCommand("RET,3");
    }

    /**
     * Requests for the same three data sets. Each GET here has a RET method above with the same
     * number.
     */
    @KctMtkComment(addedInProtocolVersion = 1.0, desc = "sync data from device", key = "GET,1", usableProtocolVersion = "[1.00, 1.10)")
    public static byte[] BLE_COMMAND_a2d_sendMTKSyncData_pack() {
        return buildTextCommand("GET,1");
    }

    @KctMtkComment(addedInProtocolVersion = 1.04, desc = "sync steps chunk data from device", key = "GET,2", usableProtocolVersion = "[1.04, 1.10)")
    public static byte[] BLE_COMMAND_a2d_sendMTKSyncStepsChunkData_pack() {
        return buildTextCommand("GET,2");
    }

    @KctMtkComment(addedInProtocolVersion = 1.04, desc = "sync sleep chunk data from device", key = "GET,3", usableProtocolVersion = "[1.04, 1.10)")
    public static byte[] BLE_COMMAND_a2d_sendMTKSyncSleepChunkData_pack() {
        return buildTextCommand("GET,3");
    }

    /**
     * 拍照
     *
     * @param type
     * @return
     */
    public static byte[] BLE_COMMAND_a2d_setTakePhoto_pack(int type) {
        // One data byte holds type. As with every (byte) cast in this class, values above 255 keep
        // only their low 8 bits, so 258 is sent as 2.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x04, (byte) 0x46, new byte[]{(byte) type});
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setGestureData_pack(int type, boolean isopenTakePhoto, boolean isOpenBlueKnock) {
        // Forwards unchanged to BLE_COMMAND_a2d_setGesture_pack, so both names produce the same
        // 3-byte command 0x04/0x4a.
        return BLE_COMMAND_a2d_setGesture_pack(type, isopenTakePhoto, isOpenBlueKnock);
    }

    public static byte[] BLE_COMMAND_a2d_retMTKFunction_pack() {
        // The literal 12 is the character count of "RET,SET,46,1". buildTextCommand is not used
        // here, so changing the reply text means changing the number by hand.
        return (PACKET_PREFIX + 12 + " RET,SET,46,1").getBytes();
    }

    /**
     * 发送 查找手机
     *
     * @return
     */
    public static byte[] BLE_COMMAND_a2d_findDevice_pack() {
        // Command 0x05 key 0x50 with no payload. It draws a sequence number like every framed
        // command.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x05, (byte) 0x50, null);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_retMTKDrink_pack() {
        // 12 is the length of "RET,SET,21,1"; the long-sit reply below uses the same count for
        // "RET,SET,12,1".
        return (PACKET_PREFIX + 12 + " RET,SET,21,1").getBytes();
    }

    public static byte[] BLE_COMMAND_a2d_retMTKLongSit_pack() {
        return (PACKET_PREFIX + 12 + " RET,SET,12,1").getBytes();
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Context context){
        // Reads the phone's 12/24-hour setting through TIME_12_24_is12 and sends the current time
        // in the 7-byte form.
        return BLE_COMMAND_a2d_settime_pack(TIME_12_24_is12(context));
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Context context, Date date) {
        // Sends the given Date in the 7-byte form, with the hour format taken from the system
        // setting.
        return BLE_COMMAND_a2d_settime_pack(date, TIME_12_24_is12(context));
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Context context, Calendar cal) {
        // Calendar variant of the context-driven form. Only its fields are read; the caller's
        // Calendar is not modified.
        return BLE_COMMAND_a2d_settime_pack(cal, TIME_12_24_is12(context));
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(boolean is12) {
        // Uses the current moment from Calendar.getInstance.
        return BLE_COMMAND_a2d_settime_pack(Calendar.getInstance(), is12);
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(){
        // Unlike the Context and boolean overloads, this chain ends in the 6-byte form, which
        // carries no hour-format byte.
        return BLE_COMMAND_a2d_settime_pack(Calendar.getInstance());
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Calendar cal){
        int year,month,day,hour,minute,second;
        year = cal.get(Calendar.YEAR);  // 获取年份
        month = cal.get(Calendar.MONTH) + 1;  // 获取月份
        day = cal.get(Calendar.DAY_OF_MONTH);  // 获取日期
        hour = cal.get(Calendar.HOUR_OF_DAY);//小时
        minute = cal.get(Calendar.MINUTE);//分
        second = cal.get(Calendar.SECOND);//秒
        // Six bytes: year % 100, month 1-12, day, hour 0-23, minute, second. A year of 2000 + n is
        // sent as n, and a year of 1999 would be sent as 99.
        byte[] timedata = new byte[]{
                (byte) (year % 100),
                (byte) month,
                (byte) day,
                (byte) hour,
                (byte) minute,
                (byte) second
        };
        byte[] dataPayload =
                new PacketBuilder().build( (byte)0x02, (byte)0x20, timedata);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Calendar cal, boolean is12) {
        int year, month, day, hour, minute, second;
        year = cal.get(Calendar.YEAR);  // 获取年份
        month = cal.get(Calendar.MONTH) + 1;  // 获取月份
        day = cal.get(Calendar.DAY_OF_MONTH);  // 获取日期
        hour = cal.get(Calendar.HOUR_OF_DAY);//小时
        minute = cal.get(Calendar.MINUTE);//分
        second = cal.get(Calendar.SECOND);//秒
        // Same layout as the 6-byte form plus a seventh byte: 1 for a 12-hour clock, 0 for
        // 24-hour. Both forms use command 0x02 key 0x20 and differ only in payload length.
        byte[] timedata = new byte[]{
                (byte) (year % 100),
                (byte) month,
                (byte) day,
                (byte) hour,
                (byte) minute,
                (byte) second,
                is12 ? (byte) 1 : 0
        };
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x02, (byte) 0x20, timedata);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Date date){
        // Converts the Date through a default-zone Calendar and sends the 6-byte form.
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        return BLE_COMMAND_a2d_settime_pack(cal);
    }

    public static byte[] BLE_COMMAND_a2d_settime_pack(Date date, boolean is12){
        // Converts the Date the same way and sends the 7-byte form with the given hour format.
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        return BLE_COMMAND_a2d_settime_pack(cal,is12);
    }

    /**
     * 实时数据
     * 0x02 心率 0x03 血压
     *
     * @return
     */
    @Deprecated
    public static byte[] BLE_COMMAND_a2d_synRealData_pack(int type) {
        // Only 2 and 3 are accepted; the doc comment names them heart rate and blood pressure. Any
        // other type returns null at once, before a sequence number is consumed.
        if (type!=2&&type!=3)
        {
            return null;
        }
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x0a, (byte) 0xa6, new byte[]{(byte) type});
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * Parses a dash-separated string of up to six numbers (year, month, day, hour, minute, second)
     * into a Calendar. Missing trailing parts become 0 and extra parts are ignored. A string
     * without any dash returns null.
     */
    public static byte[] BLE_COMMAND_a2d_synData_pack(int type,String weeks){
        String arrweeks[]=null;
        Calendar cal=null;
        int year,month,day,hour,minute,second;
        year=0;
        month=0;
        day=0;
        hour=0;
        minute=0;
        second=0;
        if (weeks.contains("-"))
        {
            arrweeks=weeks.split("-");
        }
        else
        {
            return null;
        }
        // Integer.parseInt throws NumberFormatException on a non-numeric part or on the empty part
        // that two adjacent dashes produce. A trailing dash yields no extra part, because split
        // drops trailing empty strings.
        year=arrweeks.length>=1?Integer.parseInt(arrweeks[0]):0;
        month=arrweeks.length>=2?Integer.parseInt(arrweeks[1]):0;
        day=arrweeks.length>=3?Integer.parseInt(arrweeks[2]):0;
        hour=arrweeks.length>=4?Integer.parseInt(arrweeks[3]):0;
        minute=arrweeks.length>=5?Integer.parseInt(arrweeks[4]):0;
        second=arrweeks.length>=6?Integer.parseInt(arrweeks[5]):0;
        cal= Calendar.getInstance();
        // Calendar.set takes a 0-based month, hence month - 1. If only a year is given, month is
        // 0, and the default lenient Calendar rolls to December of the previous year. Milliseconds
        // stay from the current time but are never sent.
        cal.set(year,month-1,day,hour,minute,second);
        return BLE_COMMAND_a2d_synData_pack(type,cal);
    }

    public static byte[] BLE_COMMAND_a2d_synData_pack(int type,Date weeks){
        Calendar cal=Calendar.getInstance();
        cal.setTime(weeks);
        return BLE_COMMAND_a2d_synData_pack(type,cal);
    }

    public static byte[] BLE_COMMAND_a2d_synData_pack(int type,Calendar weeks){
        int year,month,day,hour,minute,second;
        // Seven bytes as command 0x0a key 0xa0: the type, then year minus 2000, month 1-12, day,
        // hour, minute and second from the Calendar.
        year=weeks.get(Calendar.YEAR)-2000;  // 获取年份
        month=weeks.get(Calendar.MONTH)+1;  // 获取月份
        day=weeks.get(Calendar.DAY_OF_MONTH);  // 获取日期
        hour=weeks.get(Calendar.HOUR_OF_DAY);//小时
        minute=weeks.get(Calendar.MINUTE);//分
        second=weeks.get(Calendar.SECOND);//秒
        byte[] dataPayload =
                new PacketBuilder().build( (byte)0x0a, (byte)0xa0, new byte[]{(byte) type,(byte)year,(byte)month,(byte)day,(byte)hour,(byte)minute,(byte)second});
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack(Date weeks){
        // Splits the Date in the default time zone and sends the 6-byte body-temperature
        // timestamp.
        Calendar cal=Calendar.getInstance();
        cal.setTime(weeks);
        return BLE_COMMAND_a2d_synBodyTemperature_pack(cal);
    }

    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack(Calendar weeks){
        int year,month,day,hour,minute,second;
        // Six bytes of command 0x12 key 0x01, year minus 2000 first. Unlike the synData timestamp,
        // no type byte comes first.
        year=weeks.get(Calendar.YEAR)-2000;  // 获取年份
        month=weeks.get(Calendar.MONTH)+1;  // 获取月份
        day=weeks.get(Calendar.DAY_OF_MONTH);  // 获取日期
        hour=weeks.get(Calendar.HOUR_OF_DAY);//小时
        minute=weeks.get(Calendar.MINUTE);//分
        second=weeks.get(Calendar.SECOND);//秒
        byte[] dataPayload =
                new PacketBuilder().build( (byte)0x12, (byte)0x01, new byte[]{(byte)year,(byte)month,(byte)day,(byte)hour,(byte)minute,(byte)second});
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack(){
        // Uses the current moment as the timestamp.
        return BLE_COMMAND_a2d_synBodyTemperature_pack(Calendar.getInstance());
    }

    public static byte[] BLE_COMMAND_a2d_synBodyTemperature_pack(String weeks){
        String arrweeks[]=null;
        Calendar cal=null;
        int year,month,day,hour,minute,second;
        year=0;
        month=0;
        day=0;
        hour=0;
        minute=0;
        second=0;
        // Same dash-separated parsing as BLE_COMMAND_a2d_synData_pack(int, String): null without a
        // dash, zeros for missing parts, and NumberFormatException for non-numeric parts.
        if (weeks.contains("-"))
        {
            arrweeks=weeks.split("-");
        }
        else
        {
            return null;
        }
        year=arrweeks.length>=1?Integer.parseInt(arrweeks[0]):0;
        month=arrweeks.length>=2?Integer.parseInt(arrweeks[1]):0;
        day=arrweeks.length>=3?Integer.parseInt(arrweeks[2]):0;
        hour=arrweeks.length>=4?Integer.parseInt(arrweeks[3]):0;
        minute=arrweeks.length>=5?Integer.parseInt(arrweeks[4]):0;
        second=arrweeks.length>=6?Integer.parseInt(arrweeks[5]):0;
        cal= Calendar.getInstance();
        cal.set(year,month-1,day,hour,minute,second);
        return BLE_COMMAND_a2d_synBodyTemperature_pack(cal);
    }

    public static byte[] BLE_COMMAND_a2d_synWeatherData2_pack(Map<String, Object>... weaters) {
        // Chooses the weather layout from Utils.getWeatherType rather than from the map keys. Type
        // 2 selects the city form and type 4 the hourly form. For any other type, a known firmware
        // version above 0x01010600 selects the 12-byte current-temperature form. An unknown (-1),
        // zero or lower version falls back to the 9-byte daily form. Null or empty input returns
        // null.
        if (weaters == null || weaters.length <= 0) return null;
        int weatherType = Utils.getWeatherType();
        switch (weatherType) {
            case 2:
                return packWeatherWithCity(weaters);
            case 4:
                return packWeatherHourly(weaters);
        }
        long firmwareVersion = Utils.getFirmwareVersionCode();
        if (firmwareVersion != -1 && firmwareVersion > 0x01010600L) {
            return packWeatherCurrent(weaters);
        }
        return packWeatherDaily(weaters);
    }

    public static byte[] BLE_COMMAND_a2d_synWeatherData_pack(Map<String, Object>... weaters) {
        // Chooses the layout from what the first seven maps contain, in this priority: any
        // "hourly" key, then any "city" key, then any "curTem" key, otherwise daily. A map with
        // both "city" and "hourly" therefore gets the hourly layout, which carries no city. A null
        // map among the first seven throws NullPointerException at containsKey.
        if (weaters == null || weaters.length <= 0) return null;
        int len = Math.min(7, weaters.length);
        for (int i = 0; i < len; i++) {
            if (weaters[i].containsKey("hourly")) {
                return packWeatherHourly(weaters);
            }
        }
        for (int i = 0; i < len; i++) {
            if (weaters[i].containsKey("city")) {
                return packWeatherWithCity(weaters);
            }
        }
        for (int i = 0; i < len; i++) {
            if (weaters[i].containsKey("curTem")) {
                return packWeatherCurrent(weaters);
            }
        }
        return packWeatherDaily(weaters);
    }

    public static boolean TIME_12_24_is12(Context context) {
        // Reads the Settings.System value "time_12_24" and returns true only for the exact text
        // "12". A missing, empty or "24" value means a 24-hour clock.
        String v = Settings.System.getString(context.getContentResolver(), "time_12_24");
        return !TextUtils.isEmpty(v) && v.equals("12");
    }

    public static byte[] BLE_COMMAND_a2d_setDisturb_pack(Map<String, Object> data) {
        // Five bytes of command 0x06 key 0x64: enable flag, start hour, start minute, end hour,
        // end minute. Missing keys and values that are not a Boolean or Integer count as false or
        // 0, so an empty map sends a disabled window from 00:00 to 00:00. A null map returns null
        // and uses no sequence number.
        if (data != null) {
            Object _enable = data.get("enable");
            boolean enable;
            int startHour;
            int startMin;
            int endHour;
            int endMin;
            if (_enable instanceof Boolean) {
                enable = ((Boolean) _enable);
            } else {
                enable = false;
            }

            Object _startHour = data.get("startHour");
            if (_startHour instanceof Integer) startHour = ((Integer) _startHour);
            else startHour = 0;
            Object _startMin = data.get("startMin");
            if (_startMin instanceof Integer) startMin = ((Integer) _startMin);
            else startMin = 0;
            Object _endHour = data.get("endHour");
            if (_endHour instanceof Integer) endHour = ((Integer) _endHour);
            else endHour = 0;
            Object _endMin = data.get("endMin");
            if (_endMin instanceof Integer) endMin = ((Integer) _endMin);
            else endMin = 0;
            byte[] param_buf = new byte[5];
            param_buf[0] = (byte) (enable ? 1 : 0);
            param_buf[1] = (byte) startHour;
            param_buf[2] = (byte) startMin;
            param_buf[3] = (byte) endHour;
            param_buf[4] = (byte) endMin;
            byte[] dataPayload = new PacketBuilder().build((byte) 0x06, (byte) 0x64, param_buf);
            byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
            return Utils.concat(dataPacket, dataPayload);
        }
        return null;
    }

    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(boolean enable, @NonNull Date startTime, @NonNull Date endTime, int interval) {
        // Only the hour and minute of each bound are kept; the date parts of startTime and endTime
        // are discarded on the way to the int overload.
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarBegin.setTime(startTime);
        calendarEnd.setTime(endTime);
        return BLE_COMMAND_a2d_setAutoHeartData_pack(enable, calendarBegin, calendarEnd, interval);
    }

    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(boolean enable, @NonNull Calendar startTime, @NonNull Calendar endTime, int interval) {
        return BLE_COMMAND_a2d_setAutoHeartData_pack(enable, startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE)
                , endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), interval);
    }

    /**
     * Six bytes of command 0x09 key 0x92: enable, start hour, start minute, end hour, end minute,
     * interval. Interval gets a single byte, so 300 would be sent as 44 (300 - 256).
     */
    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(boolean enable, int startHour, int startMin, int endHour, int endMin, int interval) {
        byte[] param_buf = new byte[6];
        param_buf[0] = (byte) (enable ? 1 : 0);
        param_buf[1] = (byte) startHour;
        param_buf[2] = (byte) startMin;
        param_buf[3] = (byte) endHour;
        param_buf[4] = (byte) endMin;
        param_buf[5] = (byte) interval;
        byte[] dataPayload = new PacketBuilder().build((byte) 0x09, (byte) 0x92, param_buf);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);

    }

    public static byte[] BLE_COMMAND_a2d_setAutoHeartData_pack(Map<String, Object> data) {
        // Reads the same keys as the do-not-disturb map plus "interval", using false or 0 for
        // anything missing or of another type. A null map returns null.
        if (data != null) {
            Object _enable = data.get("enable");
            boolean enable;
            int startHour;
            int startMin;
            int endHour;
            int endMin;
            int interval;
            if (_enable instanceof Boolean) {
                enable = (boolean) ((Boolean) _enable);
            } else {
                enable = false;
            }
            Object _startHour = data.get("startHour");
            if (_startHour instanceof Integer) startHour = ((Integer) _startHour);
            else startHour = 0;
            Object _startMin = data.get("startMin");
            if (_startMin instanceof Integer) startMin = ((Integer) _startMin);
            else startMin = 0;
            Object _endHour = data.get("endHour");
            if (_endHour instanceof Integer) endHour = ((Integer) _endHour);
            else endHour = 0;
            Object _endMin = data.get("endMin");
            if (_endMin instanceof Integer) endMin = ((Integer) _endMin);
            else endMin = 0;
            Object _interval = data.get("interval");
            if (_interval instanceof Integer) interval = ((Integer) _interval);
            else interval = 0;

            return BLE_COMMAND_a2d_setAutoHeartData_pack(enable, startHour, startMin, endHour, endMin, interval);
        } else {
            return null;
        }
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(boolean enable, @NonNull Date startTime, @NonNull Date endTime, int interval) {
        // The Date and Calendar overloads keep only hour and minute, as the heart-rate overloads
        // do.
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarBegin.setTime(startTime);
        calendarEnd.setTime(endTime);
        return BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(enable, calendarBegin, calendarEnd, interval);
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(boolean enable, @NonNull Calendar startTime, @NonNull Calendar endTime, int interval) {
        return BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(enable, startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE)
                , endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), interval);
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(boolean enable, int startHour, int startMin, int endHour, int endMin, int interval) {
        byte[] param_buf = new byte[6];
        // Same six-byte layout as the automatic heart-rate setting, sent as command 0x12 key 0x06.
        param_buf[0] = (byte) (enable ? 1 : 0);
        param_buf[1] = (byte) startHour;
        param_buf[2] = (byte) startMin;
        param_buf[3] = (byte) endHour;
        param_buf[4] = (byte) endMin;
        param_buf[5] = (byte) interval;
        byte[] dataPayload = new PacketBuilder().build((byte) 0x12, (byte) 0x06, param_buf);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(@NonNull Map<String, Object> data) {
        // No null check here: data is marked @NonNull, and a null map throws NullPointerException
        // at the first get. Otherwise the defaults match the heart-rate map variant.
        Object _enable = data.get("enable");
        boolean enable;
        int startHour;
        int startMin;
        int endHour;
        int endMin;
        int interval;
        if (_enable instanceof Boolean) {
            enable = (boolean) ((Boolean) _enable);
        } else {
            enable = false;
        }
        Object _startHour = data.get("startHour");
        if (_startHour instanceof Integer) startHour = ((Integer) _startHour);
        else startHour = 0;
        Object _startMin = data.get("startMin");
        if (_startMin instanceof Integer) startMin = ((Integer) _startMin);
        else startMin = 0;
        Object _endHour = data.get("endHour");
        if (_endHour instanceof Integer) endHour = ((Integer) _endHour);
        else endHour = 0;
        Object _endMin = data.get("endMin");
        if (_endMin instanceof Integer) endMin = ((Integer) _endMin);
        else endMin = 0;
        Object _interval = data.get("interval");
        if (_interval instanceof Integer) interval = ((Integer) _interval);
        else interval = 0;

        return BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(enable, startHour, startMin, endHour, endMin, interval);
    }


    /**
     * 获取人体温度监测配置
     */
    public static byte[] BLE_COMMAND_a2d_getBodyTemperatureMonitoringConf_pack() {
        // Counterpart of the 0x12/0x06 setter, sent with key 0x08 and no payload.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x12, (byte) 0x08, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);

    }

    public static byte[] BLE_COMMAND_a2d_sendNightMode_pack(Map<String, Object> data) {
        // Reads the same five keys as the do-not-disturb map, but the map must not be null, since
        // get is called on it at once.
        Object _enable = data.get("enable");

        boolean enable;
        int startHour;
        int startMin;
        int endHour;
        int endMin;
        if (_enable instanceof Boolean) {
            enable = (boolean) ((Boolean) _enable);
        } else {
            enable = false;
        }
        Object _startHour = data.get("startHour");
        if (_startHour instanceof Integer) startHour = (int) ((Integer) _startHour);
        else startHour = 0;
        Object _startMin = data.get("startMin");
        if (_startMin instanceof Integer) startMin = ((Integer) _startMin);
        else startMin = 0;
        Object _endHour = data.get("endHour");
        if (_endHour instanceof Integer) endHour = ((Integer) _endHour);
        else endHour = 0;
        Object _endMin = data.get("endMin");
        if (_endMin instanceof Integer) endMin = ((Integer) _endMin);
        else endMin = 0;
        // Values are clamped before packing: hours into 0-23 and minutes into 0-59. So startHour
        // 25 becomes 23 and startMin -5 becomes 0, and the byte casts never see out-of-range
        // times.
        if (startHour < 0) {
            startHour = 0;
        }
        if (startHour > 23) {
            startHour = 23;
        }
        if (startMin < 0) {
            startMin = 0;
        }
        if (startMin > 59) {
            startMin = 59;
        }
        if (endHour < 0) {
            endHour = 0;
        }
        if (endHour > 23) {
            endHour = 23;
        }
        if (endMin < 0) {
            endMin = 0;
        }
        if (endMin > 59) {
            endMin = 59;
        }
        byte data2[] = new byte[]{
                (byte) (enable ? 1 : 0),
                (byte) startHour,
                (byte) startMin,
                (byte) endHour,
                (byte) endMin
        };
        // Command 0x02 key 0x33, five bytes with the enable flag first.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x33, data2);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_switchClockDial_pack(int defPosition) {
        // One byte selects the dial position; only its low 8 bits are sent.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x04, (byte) 0x4e, new byte[]{(byte) defPosition});
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @KctMtkComment(addedInProtocolVersion = 1.06, desc = "conf the goal, user height and weight. 1.1+ also conf the sex.",
            key = "PS,SET or SET,10", usableProtocolVersion = "1.06+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSynUserInfo_pack(Context context, int goal, int sex, int height, int weight) {
        // Height and weight go into the static fields, and all four values into preferences,
        // before the text is built. They are stored even if the returned bytes are never sent.
        // With goal 8000, sex 1, height 170 and weight 60, the newer parameter is
        // "SET,10,8000|1|170|60", 20 characters, so the count after the prefix is 20.
        String param;
        BLEBluetoothManager.height = height;
        BLEBluetoothManager.weight = weight;
        Utils.savePreference(context, "height", height);
        Utils.savePreference(context, "weight", weight);
        Utils.savePreference(context, "sex", sex);
        Utils.savePreference(context, "goal", goal);
        // The protocol version is read at packing time. Below 1.1 the text is
        // "PS,SET,goal|height|weight" without sex; from 1.1 on it is
        // "SET,10,goal|sex|height|weight".
        if (KCTBluetoothCommand.getInstance().getProtocolVersion() < 1.1) {
            param = "PS,SET," + goal + "|" + height + "|" + weight;
        } else {
            param = "SET,10," + goal + "|" + sex + "|" + height + "|" + weight;
        }
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @Deprecated
    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the SET,15", key = "RET,SET,15", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKAPKState_pack() {
        // 10 is the character count of "RET,SET,15".
        return (PACKET_PREFIX + 10 + " RET,SET,15").getBytes();
    }

    /**
     * @param  isFore 是否在前台
     */
    @KctMtkComment(addedInProtocolVersion = 1.0, desc = "tell the device whether the app is in the foreground.",
            key = "SET,6 or SET,15", usableProtocolVersion = "1.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKAPKState_pack(int isFore) {
        String param;
        double protocolVersion = KCTBluetoothCommand.getInstance().getProtocolVersion();
        // isFore is written as a decimal number without any check. Versions below 1.1 use key
        // SET,6 and later ones SET,15, so the same call produces different text depending on the
        // connected device.
        if (protocolVersion < 1.1) {
            param = "SET,6,"+isFore;
        } else {
            param = "SET,15,"+isFore;
        }
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "response of the SET,40",
            key = "RET,SET,40", usableProtocolVersion = "1.09+")
    public static byte[] BLE_COMMAND_a2d_retMTKFindDevice_pack() {
        // 12 is the character count of "RET,SET,40,1".
        return (PACKET_PREFIX + 12 + " RET,SET,40,1").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "find device. param: 1: start find, 0: stop find. On devices that do not support this command, find me profile (LocalBluetoothLEManager.getInstance().findTargetDevice) will be used.",
            key = "SET,40", usableProtocolVersion = "[1.09, 1.10), [1.13+, 2.00), 2.02+")
    public static byte[] BLE_COMMAND_a2d_sendMTKFindDevice_pack(int isFind) {
        // Any non-zero isFind is sent as 1, so only 0 stops the search.
        String param = "SET,40,"+(isFind==0?0:1);
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "response music control event (`SET,43`)",
            key = "RET,SET,43", usableProtocolVersion = "1.09+")
    public static byte[] BLE_COMMAND_a2d_retMTKMusicOpen_pack() {
        // 12 is the character count of "RET,SET,43,1".
        return (PACKET_PREFIX + 12 + " RET,SET,43,1").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "conf the time and hour 12/24 format. follow the system. param: long unixTimestamp, boolean hourClock12, String timeZoneOffset: [-]hour:minute",
            key = "SET,45", usableProtocolVersion = "1.09+")
    public static byte[] BLE_COMMAND_a2d_sendMTKTime_pack(long UINT64sec, boolean is12, String timezone) {
        // Field order is hour-format flag, time-zone text, then seconds. The flag is the inverse
        // of is12: 0 means a 12-hour clock and 1 a 24-hour clock.
        String param = "SET,45," + (is12 ? 0 : 1) + "|" + timezone + "|" + UINT64sec;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "conf the time and hour 12/24 format. follow the system.",
            key = "SET,45", usableProtocolVersion = "1.09+")

    public static byte[] BLE_COMMAND_a2d_sendMTKTime_pack(Context context) {
        // Current time in whole seconds: dividing currentTimeMillis by 1000 drops the
        // milliseconds. The zone text comes from Utils.getCurrentTimeZone.
        return BLE_COMMAND_a2d_sendMTKTime_pack(System.currentTimeMillis() / 1000, TIME_12_24_is12(context), Utils.getCurrentTimeZone());
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "conf the language, format: language_country (like en_US, zh_CN)",
            key = "SET,44", usableProtocolVersion = "1.09+")
    public static byte[] BLE_COMMAND_a2d_sendMTKLanguage_pack(String KCTLanguage) {
        // Returns null for a null or empty code. It also returns null for any code containing a
        // comma or a space, because commas separate fields in these text commands and a space
        // follows the length count.
        if (TextUtils.isEmpty(KCTLanguage)) {
            return null;
        }
        if (KCTLanguage.contains(",") || KCTLanguage.contains(" ")) {
            return null;
        }
        String param = "SET,44," + KCTLanguage;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.09, desc = "conf the language. follow the system.",
            key = "SET,44", usableProtocolVersion = "1.09+")

    public static byte[] BLE_COMMAND_a2d_sendMTKLanguage_pack() {
        Locale locale=Locale.getDefault();
        String iso3Language = null;
        try {
            // getISO3Language and getISO3Country throw MissingResourceException when no
            // three-letter code exists. The empty catch leaves the value null, and these values
            // are used only in the log line.
            iso3Language = locale.getISO3Language();
        } catch (Throwable ex) {
        }
        String language=locale.getLanguage();
        String iso3Country=null;
        try {
            iso3Country = locale.getISO3Country();
        } catch (Throwable ex) {
        }
        String country=locale.getCountry();
        // localeText only feeds the debug log below and does not affect the chosen code.
        String localeText="Language="+iso3Language+"("+language+") Country="+iso3Country+"("+country+")";
        localeText += " LanguageTag=" + locale.toLanguageTag();
        // Chinese needs CN, TW or HK; any other Chinese region leaves the code empty, so the
        // String overload returns null. Several languages get a fixed country whatever the phone's
        // region (en becomes en_US, es becomes es_SA), and Korean is sent as plain ko. Portuguese
        // splits into pt_BR and pt_PT. Any other language is sent as language_country, so de with
        // DE gives de_DE, and an empty country gives a trailing underscore such as de_.
        String wantedLanguage="";
        if (language.equals("zh"))
        {
            if (country.equals("CN"))
            {
                wantedLanguage="zh_CN";
            }else if (country.equals("TW"))
            {
                wantedLanguage="zh_TW";
            }else if (country.equals("HK"))
            {
                wantedLanguage="zh_HK";
            }
        }else if (language.equals("en"))
        {
            wantedLanguage="en_US";
        }else if (language.equals("es"))
        {
            wantedLanguage="es_SA";
        }else if (language.equals("fr"))
        {
            wantedLanguage="fr_FR";
        }else if (language.equals("pt"))
        {
            if (country.equals("BR"))
            {
                wantedLanguage="pt_BR";
            }else
            {
                wantedLanguage="pt_PT";
            }
        }else if (language.equals("ko"))
        {
            wantedLanguage="ko";
        }else if (language.equals("ja"))
        {
                wantedLanguage="ja_JP";
        }else if (language.equals("ru"))
        {
            wantedLanguage="ru_RU";
        }else if (language.equals("ro"))
        {
            wantedLanguage="ro_RO";
        }else if (language.equals("it"))
        {
            wantedLanguage="it_IT";
        }else if (language.equals("el"))
        {
            wantedLanguage="el_GR";
        }else
        {
            wantedLanguage=language+"_"+country;
        }
        Log2.debug("Locale",localeText+" -> "+wantedLanguage);
        return BLE_COMMAND_a2d_sendMTKLanguage_pack(wantedLanguage);
    }

    static public int getLanguageMode(){
        // Language id from detectLanguageId, or -1 when no table entry matches.
        Integer r = detectLanguageId();
        if (r == null) return -1;
        return r;
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "take the sports history from device.",
            key = "GET,18", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSportData_pack(int historyId) {
        // historyId is appended as a decimal number; the String overload further down inserts its
        // text as given.
        String param = "GET,18," + historyId;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "???" , key = "SET,10,1", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_retMTKSynUserInfo_pack() {
        // Fixed text "SET,10,1" with its 8-character count. Despite the key, it carries none of
        // the user values that BLE_COMMAND_a2d_sendMTKSynUserInfo_pack builds.
        return (PACKET_PREFIX + 8 + " SET,10,1").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the SEND,11", key = "RET,SEND,11", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKCurrentBurstRun_pack() {
        return buildTextCommand("RET,SEND,11");
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,14", key = "RET,GET,14", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKHeart_pack() {
        // 10 is the character count of "RET,GET,14". The same count holds for the other fixed
        // "RET,GET,nn" replies built this way below.
        return (PACKET_PREFIX + 10 + " RET,GET,14").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,12", key = "RET,GET,12", usableProtocolVersion = "1.091, 1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKCurrentAllSleep_pack() {
        return (PACKET_PREFIX + 10 + " RET,GET,12").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,10", key = "RET,GET,10", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKCurrentAllRun_pack() {
        return (PACKET_PREFIX + 10 + " RET,GET,10").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,13", key = "RET,GET,13", usableProtocolVersion = "[1.10, 1.20)")
    public static byte[] BLE_COMMAND_a2d_retMTKBurstSleep_pack() {
        return buildTextCommand("RET,GET,13");
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,11", key = "RET,GET,11", usableProtocolVersion = "[1.10, 1.12)")
    public static byte[] BLE_COMMAND_a2d_retMTKBurstRun_pack() {
        return buildTextCommand("RET,GET,11");
    }

    @KctMtkComment(addedInProtocolVersion = 1.12, desc = "response of the GET,13", key = "RET,GET,13", usableProtocolVersion = "1.12+")
    public static byte[] BLE_COMMAND_a2d_retMTKBurstSleep_pack(int record_count, int fix_record_time) {
        // From protocol 1.12 the reply repeats two numbers, record count and fixed record time,
        // separated by commas after the key. The no-argument forms above serve the earlier range.
        String param = "RET,GET,13," + record_count + "," + fix_record_time;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.12, desc = "response of the GET,11", key = "RET,GET,11", usableProtocolVersion = "1.12+")
    public static byte[] BLE_COMMAND_a2d_retMTKBurstRun_pack(int record_count, int fix_record_time) {
        String param = "RET,GET,11," + record_count + "," + fix_record_time;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the SET,13", key = "RET,SET,13", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKSetAlarmClocks_pack(boolean enkeep) {
        // The flag is written as "1" or "0" after "RET,SET,13,".
        return buildTextCommand("RET,SET,13," + (enkeep ? "1" : "0"));
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the GET,15", key = "RET,GET,15", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKGetAlarmClocks_pack() {
        return buildTextCommand("RET,GET,15");
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the SET,14", key = "RET,SET,14", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKCamera_pack(boolean enable) {
        String param = "RET,SET,14," + (enable ? "1" : "0");
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "response of the SET,14", key = "RET,SET,14,1", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_retMTKCamera_pack() {
        // Shortcut for the accepted reply, "RET,SET,14,1".
        return BLE_COMMAND_a2d_retMTKCamera_pack(true);
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKFunction_pack(boolean remoteChat, boolean remotePhoto
            , boolean remoteMusic, boolean remoteWeather, boolean remoteSOS) {
        // Five 0/1 flags joined by '|' in a fixed order: chat, photo, music, weather, SOS. All
        // true gives "SET,46,1|1|1|1|1", 16 characters.
        String param = "SET,46," + (remoteChat ? 1 : 0) + "|" + (remotePhoto ? 1 : 0) + "|" + (remoteMusic ? 1 : 0) + "|" + (remoteWeather ? 1 : 0) + "|" + (remoteSOS ? 1 : 0);
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    public static byte[] BLE_COMMAND_a2d_sendAppEcgState_pack(int type) {
        int UINT8type;
        // type is stored in one byte as command 0x11 key 0x01; only the low 8 bits of the int are
        // sent.
        UINT8type= type;
        byte[] data=new byte[1];
        data[0]=(byte)UINT8type;
        byte[] dataPayload =
                new PacketBuilder().build( (byte) 0x11, (byte) 0x01, data);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @KctMtkComment(addedInProtocolVersion = 2.029, desc = "set the app in ECG view now.",
            key = "SET,16", usableProtocolVersion = "2.029+")
    public static byte[] BLE_COMMAND_a2d_sendMTKAppECGState_pack(int type) {
        // type is written as a decimal number after "SET,16,".
        String param = "SET,16,"+type;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "set meteorology to device.",
            key = "SET,18", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKMeteorological_pack(int pressure, int temperature, int moonRise, int moonSet, String sunRise, String sunSet, int sunrays) {
        // The fields go out in a different order from the parameters: temperature, moonRise,
        // pressure, moonSet, sunRise, sunSet, sunrays, joined by '|'. The sunrise and sunset
        // strings are inserted as given.
        String param = "SET,18," + temperature +
                "|" + moonRise + "|" + pressure + "|" + moonSet + "|" + sunRise + "|" + sunSet + "|" + sunrays;
        return buildTextCommand(param);
    }

    @KctMtkComment(addedInProtocolVersion = 2.021, desc = "response of the GET,51", key = "RET,GET,51", usableProtocolVersion = "2.021+")
    public static byte[] BLE_COMMAND_a2d_retMTKPressure_pack() {
        return (PACKET_PREFIX + 10 + " RET,GET,51").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.021, desc = "take the last measured blood pressure from device.", key = "GET,51", usableProtocolVersion = "2.021+")
    public static byte[] BLE_COMMAND_a2d_sendMTKPressure_pack() {
        // 6 is the character count of "GET,51"; "GET,52" below uses the same count.
        return (PACKET_PREFIX + 6 + " GET,51").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.021, desc = "response of the GET,52", key = "RET,GET,52", usableProtocolVersion = "2.021+")
    public static byte[] BLE_COMMAND_a2d_retMTKOxyen_pack() {
        return (PACKET_PREFIX + 10 + " RET,GET,52").getBytes();
    }
    @KctMtkComment(addedInProtocolVersion = 2.021, desc = "take the last measured blood oxygen saturation from device.", key = "GET,52", usableProtocolVersion = "2.021+")
    public static byte[] BLE_COMMAND_a2d_sendMTKOxyen_pack() {
        return (PACKET_PREFIX + 6 + " GET,52").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "response of the GET,18.", key = "RET,GET,18", usableProtocolVersion = "[2.00, 2.01)")
    public static byte[] BLE_COMMAND_a2d_retMTKSportData_pack(int kcal) {
        // Four reply shapes share key RET,GET,18: one number, three numbers, one string, or three
        // strings, comma-separated. Strings are inserted unchecked, so a comma inside one adds a
        // field to the text.
        return buildTextCommand("RET,GET,18," + kcal);
    }

    @KctMtkComment(addedInProtocolVersion = 2.01, desc = "response of the GET,18.", key = "RET,GET,18", usableProtocolVersion = "2.01+")
    public static byte[] BLE_COMMAND_a2d_retMTKSportData_pack(int kcal, int km, int hour_min_sec_duration) {
        return buildTextCommand("RET,GET,18," + kcal + "," + km + "," + hour_min_sec_duration);
    }
    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "response of the GET,18.", key = "RET,GET,18", usableProtocolVersion = "[2.00, 2.01)")
    public static byte[] BLE_COMMAND_a2d_retMTKSportData_pack(String km2) {
        return buildTextCommand("RET,GET,18," + km2);
    }
    @KctMtkComment(addedInProtocolVersion = 2.01, desc = "response of the GET,18.", key = "RET,GET,18", usableProtocolVersion = "2.01+")
    public static byte[] BLE_COMMAND_a2d_retMTKSportData_pack(String time, String kcal, String km) {
        return buildTextCommand("RET,GET,18," + time + "," + kcal + "," + km);
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "take the heart rate data from device.", key = "GET,14", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKHeart_pack() {
        // 6 counts the characters of "GET,14". The same holds for GET,12, GET,10, GET,13 and
        // GET,11 below.
        return(PACKET_PREFIX+6+" GET,14").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "get the sleep statistics per day", key = "GET,12", usableProtocolVersion = "1.091, 1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKCurrentAllSleep_pack() {
        return(PACKET_PREFIX+6+" GET,12").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "get the step count statistics per day", key = "GET,10", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKCurrentAllRun_pack() {
        return(PACKET_PREFIX+6+" GET,10").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "get the sleep detail info", key = "GET,13", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKBurstSleep_pack() {
        return(PACKET_PREFIX+6+" GET,13").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "get the step count detail info", key = "GET,11", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKBurstRun_pack() {
        return(PACKET_PREFIX+6+" GET,11").getBytes();
    }


    /**
     * Builds "SET,13,<count>" followed by one ",HH:mm|repeat|ring|alertMode|enable" block per
     * usable map, with "|category" appended from protocol 2.0 on. Only the first five maps are
     * read. A map whose "time" is not a parseable "HH:mm" string, a Date or a Calendar is skipped
     * and not counted. Other unreadable fields fall back to defaults: repeat 0, ring 1, alertMode
     * 0, enable true, category 0.
     */
    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "conf the alarm clock data to device.",
            key = "SET,13", usableProtocolVersion = "[1.10, 2.0)")
    public static byte[] BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack(List<HashMap<String, Object>> parameterMap) {
        // A fixed Locale.ENGLISH makes parsing and printing independent of the phone's locale. The
        // same format object both parses string times and prints every output time.
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Caps the loop at five entries: a list of seven sends only its first five, minus any
        // skipped.
        int maxCount = parameterMap.size() < 5 ? parameterMap.size() : 5;
        StringBuilder param = new StringBuilder();
        int count = 0;
        for (int i = 0; i < maxCount; i++) {
            Map<String, Object> nodeParam = parameterMap.get(i);
            // time starts as now, but every branch below either replaces it or skips the entry
            // with continue, so the initial value never reaches the output.
            Date time = new Date();
            Object objTime = nodeParam.get("time");
            if (objTime instanceof String) {
                try {
                    time = timeFormat.parse((String) objTime);
                    objTime = time;
                } catch (Throwable ex) {
                    Log2.warn(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] time=" + objTime + " invalid format");
                    continue;
                }
            } else if (objTime instanceof Date) {
                time = (Date) objTime;
                objTime = time;
            } else if (objTime instanceof Calendar) {
                time = ((Calendar) objTime).getTime();
                objTime = time;
            } else {
                Log2.warn(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] time=" + objTime + " invalid format");
                continue;
            }

            param.append(",");
            // Dates and Calendars are printed through the same HH:mm format in the default time
            // zone, so their seconds and date parts are dropped.
            param.append(timeFormat.format(time));

            Object objRepeat = nodeParam.get("repeat");
            int repeat;
            if (objRepeat instanceof Integer) {
                repeat = (Integer) objRepeat;
            } else if (objRepeat instanceof String) {
                try {
                    // If Utils.parseRepeat throws on a text repeat, a warning is logged and repeat
                    // falls back to 0. Utils.formatRepeat turns the resulting number into its text
                    // form below.
                    repeat = Utils.parseRepeat((String)objRepeat);
                } catch (Exception ex) {
                    Log2.warn(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] time=" + objRepeat + " invalid format");
                    repeat = 0;
                }
            } else {
                Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] repeat=" + objRepeat + " invalid format");
                repeat = 0;
            }
            param.append("|");
            param.append(Utils.formatRepeat(repeat));

            Object objRing = nodeParam.get("ring");
            int ring;
            if (objRing instanceof Integer) {
                ring = (Integer) objRing;
            } else if (objRing instanceof String) {
                try {
                    // A numeric string is parsed; any failure logs an error and keeps ring 1, the
                    // same default used for a missing value.
                    ring = Integer.parseInt((String) objRing);
                } catch (Throwable ex) {
                    ring = 1;
                    Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] ring=" + objRing + " invalid format");
                }
            } else {
                ring = 1;
                Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] ring=" + objRing + " invalid format");
            }
            param.append("|");
            param.append(ring);

            Object objAlterMode = nodeParam.get("alertMode");
            int alterMode;
            if (objAlterMode instanceof Integer) {
                alterMode = (Integer) objAlterMode;
            } else if (objAlterMode instanceof String) {
                try {
                    alterMode = Integer.parseInt((String) objAlterMode);
                } catch (Throwable ex) {
                    alterMode = 0;
                    Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] alertMode=" + objAlterMode + " invalid format");
                }
            } else {
                alterMode = 0;
                Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] alertMode=" + objAlterMode + " invalid format");
            }
            param.append("|");
            param.append(alterMode);

            Object objEnable = nodeParam.get("enable");
            // an enable value that can not be read keeps the alarm enabled
            boolean enable = true;
            if (objEnable instanceof Boolean) {
                enable = (Boolean) objEnable;
            } else if (objEnable instanceof Integer) {
                // Integer and numeric-string values count any non-zero number as enabled.
                enable = (Integer) objEnable != 0;
            } else if (objEnable instanceof String) {
                try {
                    enable = Integer.parseInt((String) objEnable) != 0;
                } catch (Throwable ex) {
                    Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] enable=" + objEnable + " invalid format");
                }
            } else {
                Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] enable=" + objEnable + " invalid format");
            }
            param.append("|");
            param.append(enable ? '1' : '0');

            Object objCategory = nodeParam.get("category");
            int category;
            if (objCategory instanceof Integer) {
                category = (Integer) objCategory;
            } else if (objCategory instanceof String) {
                try {
                    category = Integer.parseInt((String) objCategory);
                } catch (Throwable ex) {
                    category = 0;
                    Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] category=" + objCategory + " invalid format");
                }
            } else if (objCategory != null) {
                category = 0;
                Log2.error(LOG_TAG, "BLE_COMMAND_a2d_sendMTKSetAlarmClocks_pack: list[" + i + "] category=" + objCategory + " invalid format");
            } else {
                category = 0;
            }
            // The category field exists only from protocol 2.0, so older devices receive five
            // fields per alarm.
            if (KCTBluetoothCommand.getInstance().getProtocolVersion() >= 2.0) {
                param.append("|");
                param.append(category);
            }

            count++;
        }

        // The count is inserted after the loop because the number of skipped entries is only known
        // then. Two usable maps give "SET,13,2,HH:mm|...,HH:mm|...", since each block starts with
        // its own comma.
        param.insert(0, count);
        param.insert(0, "SET,13,");

        return buildTextCommand(param.toString());
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKDrink_pack(int interval, boolean enable, String beginTime, String endTime) {
        // beginTime and endTime are inserted as given, with no format check; the flag becomes 1 or
        // 0.
        String param = "SET,21," + interval +
                "|" + (enable ? 1 : 0) + "|" + beginTime + "|" + endTime;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.1, desc = "take the alarm clock data from device.", key = "GET,15", usableProtocolVersion = "1.10+")
    public static byte[] BLE_COMMAND_a2d_sendMTKGetAlarmClocks_pack() {
        return buildTextCommand("GET,15");
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "take the sports history indexes not yet synchronized from device.", key = "GET,17", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSportIndex_pack() {
        // 6 is the character count of "GET,17".
        return (PACKET_PREFIX + 6 + " GET,17").getBytes();
    }

    /**
     * BLOOD_PRESSURE_CORRECTION
     */
    public static byte[] BLE_COMMAND_a2d_setBloodPressureCorrection_pack(int systolicBloodPressure, int diastoleBloodPressure, boolean isOpen)
    {
        // Three bytes of command 0x02 key 0x32: systolic, diastolic and the on/off flag. Pressures
        // above 255 lose their high bits.
        byte[] command = new byte[3];
        command[0] = (byte)systolicBloodPressure;
        command[1] = (byte)diastoleBloodPressure;
        command[2] = (byte)(isOpen?1:0);

        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x02, (byte) 0x32, command);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKBloodPressureCorrection_pack(int systolicBloodPressure, int diastoleBloodPressure, boolean isOpen) {
        // Text form with the same three values joined by '|' after "SET,47,".
        String param = "SET,47," + systolicBloodPressure +  "|" + diastoleBloodPressure + "|" + (isOpen ? 1 : 0);
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    public static byte[] BLE_COMMAND_a2d_sendMTKLongSit_pack(int maximumTime, boolean enable, String beginTime, String endTime) {
        // maximumTime, a 0/1 flag, then the start and end text as given, joined by '|'.
        String param = "SET,12," + maximumTime +
                "|" + (enable ? 1 : 0) + "|" + beginTime + "|" + endTime;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 1.0, desc = "get the device info", key = "GET,0", usableProtocolVersion = "1.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKConfig_pack() {
        // 5 is the character count of "GET,0".
        return (PACKET_PREFIX+5+" GET,0").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.022, desc = "conf unit to device.",
            key = "SET,35", usableProtocolVersion = "2.022+")
    public static byte[] BLE_COMMAND_a2d_sendMTKUnit_pack(int heat,int disan) {
        // The two values are separated by ',' here, not by '|' as in most SET texts.
        String param="SET,35,"+heat+","+disan;
        return (PACKET_PREFIX+param.length()+" "+param).getBytes();
    }
    @KctMtkComment(addedInProtocolVersion = 2.022, desc = "response of the SET,35", key = "RET,SET,35", usableProtocolVersion = "2.022+")
    public static byte[] BLE_COMMAND_a2d_retMTKUnit_pack() {
        // 12 is the character count of "RET,SET,35,1".
        return (PACKET_PREFIX+12+" RET,SET,35,1").getBytes();
    }
    @KctMtkComment(addedInProtocolVersion = 2.03, desc = "bond authorization.", key = "SET,52", usableProtocolVersion = "2.03+")
    public static byte[] BLE_COMMAND_a2d_sendMTKBondAuth_pack(boolean enable) {
        return buildTextCommand("SET,52,"+(enable ? "1" : "0"));
    }
    @KctMtkComment(addedInProtocolVersion = 2.022, desc = "conf heart rate monitoring to device.", key = "SET,19", usableProtocolVersion = "2.022+")
    public static byte[] BLE_COMMAND_a2d_sendMTKAutoHeart_pack(boolean enable,int startH,int startM,int endH,int endM,int hourMin) {
        // Six '|'-separated fields with enable first as 1 or 0, in the same order as the binary
        // 0x09/0x92 heart-rate payload.
        String param="SET,19,"+(enable?"1":"0")+"|"+startH+"|"+startM+"|"+endH+"|"+endM+"|"+hourMin;
        return (PACKET_PREFIX+param.length()+" "+param).getBytes();
    }
    @KctMtkComment(addedInProtocolVersion = 2.022, desc = "response of the SET,19", key = "RET,SET,19", usableProtocolVersion = "2.022+")
    public static byte[] BLE_COMMAND_a2d_retMTKAutoHeart_pack() {
        // 12 is the character count of "RET,SET,19,1".
        return (PACKET_PREFIX+12+" RET,SET,19,1").getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.029, desc = "response of the GET,20.", key = "RET,GET,20", usableProtocolVersion = "2.029+")
    public static byte[] BLE_COMMAND_a2d_retMTKGetECGData_pack( int size,  int fix_record_time) {
        // size and fix_record_time are appended as decimal numbers, separated by commas.
        return buildTextCommand("RET,GET,20," + size + "," + fix_record_time);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_bondAuth_pack() {
        // Returns null unconditionally and builds nothing.
        return null;
    }

    @KctMtkComment(addedInProtocolVersion = 2.027, desc = "conf the SOS numbers to device", key = "SET,23", usableProtocolVersion = "2.027+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSOS_pack(int sosTimes, String numberlist) {
        // A null or empty list leaves the last field empty, giving text such as "SET,23,3," with a
        // trailing comma.
        String param = "SET,23," + sosTimes + "," + (TextUtils.isEmpty(numberlist) ? "" :numberlist);
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    /**
     * 紧急联系人号码, 每个号码前加上依次递增的字母 'A', 'B', 'C'
     */
    public static byte[] BLE_COMMAND_a2d_setEmergencyNumber_pack(String callnumber1,String callnumber2,String callnumber3)
    {
        // Each present number gets the next unused letter, so blank slots leave no gaps. With only
        // the second and third numbers set, the text is "A" + second + "B" + third.
        StringBuilder sblall = new StringBuilder();
        char label = 'A';
        if (!TextUtils.isEmpty(callnumber1))
        {
            sblall.append('A').append(callnumber1);
            label = 'B';
        }
        if (!TextUtils.isEmpty(callnumber2))
        {
            sblall.append(label).append(callnumber2);
            label++;
        }
        if (!TextUtils.isEmpty(callnumber3))
        {
            sblall.append(label).append(callnumber3);
        }
        // When all three numbers are empty, datebytes stays null and the command goes out with no
        // data, like the parameterless requests.
        byte[] datebytes=null;
        if (!TextUtils.isEmpty(sblall.toString())) {
            try {
                // UTF-8 is a charset every Java platform must support, so the catch only logs a
                // stack trace and leaves datebytes null.
                datebytes = sblall.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x15, datebytes);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setStepStride_pack(int width,int lange)
    {
        // Two bytes of command 0x02 key 0x44, width then lange, each cut to 8 bits.
        byte[] dateBytes=new byte[2];
        dateBytes[0]=(byte)width;
        dateBytes[1]=(byte)lange;
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x44, dateBytes);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * weather
     */
    private static byte[] packWeatherCurrent(Map<String, Object>... weaters) {
        // Twelve bytes for up to three days, four per day: low, high, weather code, current
        // temperature. Days beyond the third are ignored, and null maps or missing keys leave
        // zeros. The exception is that a missing current temperature is filled from the nearest
        // earlier day that had one.
        byte[] data = new byte[12];
        if (weaters != null && weaters.length > 0) {
            Integer lastCurTem = null;
            for (int i = 0, len = Math.min(3, weaters.length); i < len; i++) {
                Map<String, Object> weather = weaters[i];
                if (weather != null) {
                    Object _lowTem = weather.get("lowTem");
                    int lowTem;
                    if (_lowTem instanceof Integer) lowTem = ((Integer) _lowTem);
                    else lowTem = 0;

                    Object _highTem = weather.get("highTem");
                    int highTem;
                    if (_highTem instanceof Integer) highTem = ((Integer) _highTem);
                    else highTem = 0;

                    Object _code = weather.get("code");
                    int code;
                    if (_code instanceof Integer) code = ((Integer) _code);
                    else code = 0;

                    Object _tem = weather.get("curTem");
                    int curTem;
                    if (_tem instanceof Integer) {
                        curTem = ((Integer) _tem);
                        // The first day that has curTem also writes it into every earlier day's
                        // current slot, so those days do not stay 0. For example, day 0 without
                        // curTem, day 1 with 20 and day 2 without give 20, 20, 20.
                        if (lastCurTem == null && i != 0) {
                            // all prev day use current
                            for (int j = 0; j < i; j++) {
                                data[4 * j + 3] = (byte) curTem;
                            }
                        }
                        lastCurTem = curTem;
                    } else {
                        // use prev curTem
                        if (lastCurTem != null) {
                            curTem = ((int) lastCurTem);
                        } else {
                            curTem = 0;
                        }
                    }

                    data[4 * i] = (byte) lowTem;
                    data[4 * i + 1] = (byte) highTem;
                    data[4 * i + 2] = (byte) code;
                    data[4 * i + 3] = (byte) curTem;
                }
            }
        }
        // Shares command 0x03 key 0x30 with packWeatherDaily. In this code, the payload length (12
        // here, 9 there) is the only difference between the two.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x03, (byte) 0x30, data);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * Layout: bytes 0-3 hold year % 100, month, day and hour. Byte 4 holds the city text length in
     * bytes, followed by the city as UTF-16LE and then 28 bytes for seven days of low, high, code
     * and current temperature. The timestamp comes from the first map with a Long or Integer
     * "timeMillis", otherwise the current time. The city comes from the first map with a non-empty
     * "city" string.
     */
    private static byte[] packWeatherWithCity(Map<String, Object>... weaters) {
        byte[] data;
        Long timeMillis = null;
        if (weaters != null && weaters.length > 0) {
            Integer lastCurTem = null;
            int len = weaters.length;
            if (len > 7) len = 7;
            byte[] weather_data = new byte[4 * 7];
            String city = "";
            for (int i = 0; i < len; i++) {
                Map<String, Object> weather = weaters[i];
                if (weather != null) {
                    Object _lowTem = weather.get("lowTem");
                    int lowTem;
                    if (_lowTem instanceof Integer) lowTem = ((Integer) _lowTem);
                    else lowTem = 0;

                    Object _highTem = weather.get("highTem");
                    int highTem;
                    if (_highTem instanceof Integer) highTem = ((Integer) _highTem);
                    else highTem = 0;

                    Object _code = weather.get("code");
                    int code;
                    if (_code instanceof Integer) code = ((Integer) _code);
                    else code = 0;

                    Object _tem = weather.get("curTem");
                    int curTem;
                    if (_tem instanceof Integer) {
                        curTem = ((Integer) _tem);
                        // Same back-filling of earlier current temperatures as in
                        // packWeatherCurrent, here over up to seven days.
                        if (lastCurTem == null && i != 0) {
                            // all prev day use current
                            for (int j = 0; j < i; j++) {
                                weather_data[4 * j + 3] = (byte) curTem;
                            }
                        }
                        lastCurTem = curTem;
                    } else {
                        // use prev curTem
                        if (lastCurTem != null) {
                            curTem = ((int) lastCurTem);
                        } else {
                            curTem = 0;
                        }
                    }

                    if (TextUtils.isEmpty(city)) {
                        Object _city = weather.get("city");
                        if (_city instanceof String) {
                            city = ((String) _city);
                        }
                    }
                    if (timeMillis == null) {
                        Object _time = weather.get("timeMillis");
                        if (_time instanceof Long) {
                            timeMillis = ((Long) _time);
                        } else if (_time instanceof Integer) {
                            timeMillis = ((Integer) _time).longValue();
                        }
                    }

                    weather_data[4 * i] = (byte) lowTem;
                    weather_data[4 * i + 1] = (byte) highTem;
                    weather_data[4 * i + 2] = (byte) code;
                    weather_data[4 * i + 3] = (byte) curTem;
                }
            }
            // Each UTF-16 code unit takes two bytes, so a six-letter city becomes 12 bytes.
            byte[] cityText = ParseUtils.toUtf16LeBytes(city);
            int text_len = cityText.length;
            // The text is capped at 144 bytes (72 code units), which keeps its length within the
            // single length byte; a longer city loses its tail.
            if (text_len > 36 * 4) {
                text_len = 36 * 4;
            }
            data = new byte[5 + text_len + weather_data.length];
            data[4] = (byte) text_len;
            System.arraycopy(cityText, 0, data, 5, text_len);
            System.arraycopy(weather_data, 0, data, 5 + text_len, weather_data.length);
        } else {
            // With no maps, the payload is the 4 date bytes, a zero text length and 28 zero
            // weather bytes.
            data = new byte[5 + 4 * 7];
        }
        // The Calendar uses the default time zone; year % 100 keeps only the last two digits.
        Calendar d = Calendar.getInstance();
        if (timeMillis != null) {
            d.setTimeInMillis(timeMillis);
        }
        int year = d.get(Calendar.YEAR);
        int month = d.get(Calendar.MONTH) + 1;
        int day = d.get(Calendar.DAY_OF_MONTH);
        int hour = d.get(Calendar.HOUR_OF_DAY);
        data[0] = (byte) (year % 100);
        data[1] = (byte) month;
        data[2] = (byte) day;
        data[3] = (byte) hour;

        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x03, (byte) 0x37, data);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    private static byte[] packWeatherHourly(Map<String, Object>... weaters) {
        // 42 bytes: 7 days of low, high, code and current temperature, then 7 hourly entries of
        // temperature and code. Missing days, entries and keys leave zeros.
        byte[] data = new byte[7 * 4 + 7 * 2];
        if (weaters != null && weaters.length > 0) {
            int len = weaters.length;
            if (len > 7) len = 7;
            // index is shared by all days, not reset per day. Hourly entries from later days go
            // into the slots after those already filled, and each day's list stops once index
            // reaches the smaller of 7 and that day's list size. So after a day with three
            // entries, a day whose list also has three adds nothing, while one with five adds two.
            int index = 0;
            for (int i = 0; i < len; i++) {
                Map<String, Object> weather = weaters[i];
                if (weather != null) {
                    Object _lowTem = weather.get("lowTem");
                    // Only Integer values are written; anything else leaves the zero from
                    // allocation.
                    if (_lowTem instanceof Integer) data[4 * i] = (byte) ((Integer) _lowTem).intValue();

                    Object _highTem = weather.get("highTem");
                    if (_highTem instanceof Integer) data[4 * i + 1] = (byte) ((Integer) _highTem).intValue();

                    Object _code = weather.get("code");
                    if (_code instanceof Integer) data[4 * i + 2] = (byte) ((Integer) _code).intValue();

                    Object _tem = weather.get("curTem");
                    if (_tem instanceof Integer) data[4 * i + 3] = (byte) ((Integer) _tem).intValue();

                    Object _hourly = weather.get("hourly");
                    Collection<?> hourly = null;
                    if (_hourly instanceof Collection<?>) {
                        hourly = ((Collection<?>) _hourly);
                    }
                    if (hourly != null && !hourly.isEmpty()) {
                        int hourlyLen = Math.min(7, hourly.size());
                        for (Object h : hourly) {
                            if (index >= hourlyLen) break;
                            if (h instanceof Map<?, ?>) {
                                Map<?, ?> ho = ((Map<?, ?>) h);
                                Object _t = ho.get("tem");
                                if (_t instanceof Integer) {
                                    // byteValue keeps the low 8 bits, so -3 goes out as 0xFD, the
                                    // same two's-complement byte the casts elsewhere produce.
                                    data[28 + 2 * index] = ((Integer) _t).byteValue();
                                }
                                Object _c = ho.get("code");
                                if (_c instanceof Integer) {
                                    data[28 + 2 * index + 1] = ((Integer) _c).byteValue();
                                }
                            }
                            // index advances even for an entry that is not a map, leaving that
                            // slot's two bytes zero.
                            index++;
                        }
                    }
                }
            }
        }
        // Command 0x03 key 0x39, always with the full 42-byte payload.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x03, (byte) 0x39, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    private static byte[] packWeatherDaily(Map<String, Object>... weaters) {
        // Nine bytes: three days of low, high and code, with no current temperature. Maps beyond
        // the third are ignored, and null maps leave zeros.
        byte[] data = new byte[9];
        if (weaters != null && weaters.length > 0) {
            for (int i = 0, len = Math.min(3, weaters.length); i < len; i++) {
                Map<String, Object> weather = weaters[i];
                if (weather != null) {
                    Object _lowTem = weather.get("lowTem");
                    int lowTem;
                    if (_lowTem instanceof Integer) lowTem = ((Integer) _lowTem);
                    else lowTem = 0;

                    Object _highTem = weather.get("highTem");
                    int highTem;
                    if (_highTem instanceof Integer) highTem = ((Integer) _highTem);
                    else highTem = 0;

                    Object _code = weather.get("code");
                    int code;
                    if (_code instanceof Integer) code = ((Integer) _code);
                    else code = 0;

                    data[3 * i] = (byte) lowTem;
                    data[3 * i + 1] = (byte) highTem;
                    data[3 * i + 2] = (byte) code;
                }
            }
        }
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x03, (byte) 0x30, data);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * 获取 闹钟
     *
     * @return
     */
    public static byte[] BLE_COMMAND_a2d_getAlarmClock_pack() {
        // Command 0x02 key 0x48 with no payload.
        byte[] dataPayload =
                new PacketBuilder().build((byte) 0x02, (byte) 0x48, null);
        byte[] dataPacket =
                PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * Looks the locale up in the three tables in a fixed order and returns the first hit. The
     * order is: ISO3 language with script, ISO3 language with ISO3 country, language code with
     * script, and language code with country. Next come the language's country table in
     * languageCodes, then the bare ISO3 language, then that table's "default", and finally a plain
     * Integer entry in languageCodes. Returns null when nothing matches.
     */
    @Nullable
    public static Integer matchLanguageId(@NonNull Locale locale,
                                          @Nullable String languageISO3, @Nullable String countryISO3,
                                          @Nullable String languageCode, @Nullable String country,
                                          @Nullable String country2, @Nullable String scriptCode) {
        Integer languageId;
        // Script keys are tried first, so a Hans or Hant script decides the Chinese variant even
        // when the region points the other way. For example, zh with script Hant and region CN
        // matches zho#Hant (0x0e) before zho_CHN is tried.
        if (!TextUtils.isEmpty(languageISO3) && !TextUtils.isEmpty(scriptCode)) {
            languageId = iso3LocaleIds.get(languageISO3 + "#" + scriptCode);
            if (languageId != null) return languageId;
        }
        // zh_TW with no script reaches this step as zho_TWN and gets 0x0e.
        if (!TextUtils.isEmpty(languageISO3) && !TextUtils.isEmpty(countryISO3)) {
            languageId = iso3LocaleIds.get(languageISO3 + "_" + countryISO3);
            if (languageId != null) return languageId;
        }
        if (!TextUtils.isEmpty(languageCode) && !TextUtils.isEmpty(scriptCode)) {
            languageId = localeIds.get(languageCode + "#" + scriptCode);
            if (languageId != null) return languageId;
        }
        if (!TextUtils.isEmpty(languageCode) && !TextUtils.isEmpty(country)) {
            languageId = localeIds.get(languageCode + "_" + country);
            if (languageId != null) return languageId;
        }
        HashMap<String, Integer> countryIds = null;
        Object languageIdObj = null;
        if (!TextUtils.isEmpty(languageCode)) {
            languageIdObj = languageCodes.get(languageCode);
            if (languageIdObj == null) {
                // If the code has no exact entry, the first key contained in the language code
                // wins. HashMap iteration order decides among several matching keys.
                for (Map.Entry<String, Object> entry : languageCodes.entrySet()) {
                    if (languageCode.contains(entry.getKey())) {
                        languageIdObj = entry.getValue();
                        if (languageIdObj != null) break;
                    }
                }
            }
            // Only languages mapped to a nested country table enter this block. A plain Integer
            // entry stays in languageIdObj for the last step.
            if (languageIdObj instanceof HashMap<?, ?>) {
                countryIds = ((HashMap<String, Integer>) languageIdObj);
                languageId = countryIds.get(country);
                if (languageId == null) {
                    // Country keys are also tried as substrings of the country code. The "default"
                    // key sits in the same map, so the scan also tests whether the country
                    // contains the text "default".
                    for (Map.Entry<String, Integer> entry : countryIds.entrySet()) {
                        if (country.contains(entry.getKey())) {
                            languageId = entry.getValue();
                            if (languageId != null) break;
                        }
                    }
                }
                if (languageId != null) return languageId;
            }
        }
        // For pt_PT, neither por_PRT nor pt_PT is in a table, and the pt country table has no PT
        // key. So the bare "por" entry here gives 0x07 before the pt default is consulted.
        if (!TextUtils.isEmpty(languageISO3)) {
            languageId = iso3LocaleIds.get(languageISO3);
            if (languageId != null) return languageId;
        }
        if (countryIds != null) {
            // A language with a country table but no matching ISO3 entry ends on its "default"
            // value.
            languageId = countryIds.get("default");
            if (languageId != null) return languageId;
        }
        if (languageIdObj instanceof Integer) {
            // Languages stored as a plain Integer in languageCodes are returned here only when
            // every lookup above has missed.
            return ((Integer) languageIdObj);
        }
        return null;
    }

    /**
     * Reads each part of the default locale in its own try, so one failing getter nulls only that
     * part. Logs the full breakdown at info level and returns matchLanguageId's result, or null
     * when no table matches.
     */
    @Nullable
    public static Integer detectLanguageId() {
        Locale locale = Locale.getDefault();
        String languageISO3 = null;
        try {
            languageISO3 = locale.getISO3Language();
        } catch (Throwable ex) {
        }
        String languageCode = null;
        try {
            languageCode = locale.getLanguage();
        } catch (Throwable ex) {
        }
        String countryISO3 = null;
        try {
            countryISO3 = locale.getISO3Country();
        } catch (Throwable ex) {
        }
        String country = null;
        try {
            country = locale.getCountry();
        } catch (Throwable ex) {
        }
        String country2 = null;
        try {
            country2 = locale.getVariant();
        } catch (Throwable ex) {
        }
        String scriptCode = null;
        try {
            scriptCode = locale.getScript();
        } catch (Throwable ex) {
        }

        // locationText is built only for the log line.
        String locationText = "Language=" + languageISO3 + "(" + languageCode + ") " +
                "Script=" + scriptCode + " Variant=" + country2 + " " +
                "Region=" + countryISO3 + "(" + country + ")";
        locationText += " LanguageTag=" + locale.toLanguageTag();

        Integer languageId = matchLanguageId(locale, languageISO3, countryISO3,
                languageCode, country, country2, scriptCode);
        Log2.info("Locale", "Locale=" + locale + "    " + locationText +
                " -> " + languageId);
        return languageId;
    }

    /**
     * Maps a language code either to an Integer id or to a nested map from country code to id. The
     * nested map's "default" key is used when no country matches.
     */
    private static final Map<String, Object> languageCodes = new HashMap<>();
    /**
     * Two-letter language with a script (joined by '#') or a country (joined by '_'), covering the
     * Chinese variants and Brazilian Portuguese.
     */
    private static final Map<String, Integer> localeIds;
    /**
     * Three-letter language codes, alone or joined to a script by '#' or to a three-letter country
     * by '_'. Both the bibliographic and terminology forms, such as ger and deu, are present, so
     * either spelling matches.
     */
    private static final Map<String, Integer> iso3LocaleIds;
    static {
        // Double-brace initialisation creates anonymous HashMap subclasses, which matchLanguageId
        // recognises as country tables through instanceof HashMap.
        languageCodes.put("zh", new HashMap<String, Integer>(){{
            put("default", 0x00);
            // SIMPLIFIED_CHINESE
            put("CN", 0x00);
            // TRADITIONAL_CHINESE
            put("TW", 0x0e);
            put("HK", 0x0e);
            put("MO", 0x0e);
        }});
        languageCodes.put("en", 0x01);
        languageCodes.put("ru", 0x02);
        languageCodes.put("es", 0x03);
        languageCodes.put("de", 0x04);
        languageCodes.put("it", 0x05);
        languageCodes.put("fr", 0x06);
        languageCodes.put("pt", new HashMap<String, Integer>(){{
            put("default", 0x07);
            put("BR", 0x24);
        }});
        languageCodes.put("pl", 0x08);
        languageCodes.put("nl", 0x09);
        languageCodes.put("el", 0x0a);
        languageCodes.put("tr", 0x0b);
        languageCodes.put("ro", 0x0c);
        languageCodes.put("ja", 0x0d);
        // iw and in are the codes Locale.getLanguage reports for Hebrew and Indonesian on Android,
        // so those are the keys here; iso3LocaleIds covers heb and ind.
        languageCodes.put("iw", 0x0f);
        languageCodes.put("da", 0x10);
        languageCodes.put("sr", 0x11);
        languageCodes.put("sv", 0x12);
        languageCodes.put("cs", 0x13);
        languageCodes.put("sk", 0x14);
        languageCodes.put("hu", 0x15);
        languageCodes.put("ar", 0x16);
        languageCodes.put("bg", 0x17);
        languageCodes.put("th", 0x18);
        languageCodes.put("uk", 0x19);
        languageCodes.put("fi", 0x1a);
        languageCodes.put("nb", 0x1b);
        // Norwegian appears only as nb here, while iso3LocaleIds also maps nno and nor to the same
        // id.
        languageCodes.put("ko", 0x1c);
        languageCodes.put("in", 0x1d);
        languageCodes.put("lv", 0x1e);
        languageCodes.put("lt", 0x1f);
        languageCodes.put("et", 0x20);
        languageCodes.put("my", 0x21);
        languageCodes.put("vi", 0x22);
        languageCodes.put("hr", 0x23);
        languageCodes.put("ka", 0x25);
        languageCodes.put("kk", 0x26);
        languageCodes.put("ms", 0x27);
        languageCodes.put("fa", 0x28);

        localeIds = new HashMap<>();
        // SIMPLIFIED_CHINESE
        localeIds.put("zh#Hans", 0x00);
        // TRADITIONAL_CHINESE
        localeIds.put("zh#Hant", 0x0e);
        localeIds.put("zh_CN", 0x00);
        localeIds.put("zh_TW", 0x0e);
        localeIds.put("zh_HK", 0x0e);
        localeIds.put("zh_MO", 0x0e);
        localeIds.put("pt_BR", 0x24);

        iso3LocaleIds = new HashMap<>();
        // SIMPLIFIED_CHINESE
        iso3LocaleIds.put("chi#Hans", 0x00);
        iso3LocaleIds.put("chi_CHN", 0x00);
        iso3LocaleIds.put("zho#Hans", 0x00);
        iso3LocaleIds.put("zho_CHN", 0x00);
        // TRADITIONAL_CHINESE
        iso3LocaleIds.put("chi#Hant", 0x0e);
        iso3LocaleIds.put("chi_TWN", 0x0e);
        iso3LocaleIds.put("chi_HKG", 0x0e);
        iso3LocaleIds.put("chi_MAC", 0x0e);
        iso3LocaleIds.put("zho#Hant", 0x0e);
        iso3LocaleIds.put("zho_TWN", 0x0e);
        iso3LocaleIds.put("zho_HKG", 0x0e);
        iso3LocaleIds.put("zho_MAC", 0x0e);
        iso3LocaleIds.put("eng", 0x01);
        iso3LocaleIds.put("rus", 0x02);
        iso3LocaleIds.put("spa", 0x03);
        iso3LocaleIds.put("deu", 0x04);
        iso3LocaleIds.put("ger", 0x04);
        iso3LocaleIds.put("ita", 0x05);
        iso3LocaleIds.put("fra", 0x06);
        iso3LocaleIds.put("fre", 0x06);
        iso3LocaleIds.put("por", 0x07);
        iso3LocaleIds.put("por_BRA", 0x24);
        iso3LocaleIds.put("pol", 0x08);
        iso3LocaleIds.put("dut", 0x09);
        iso3LocaleIds.put("nld", 0x09);
        iso3LocaleIds.put("ell", 0x0a);
        iso3LocaleIds.put("gre", 0x0a);
        iso3LocaleIds.put("tur", 0x0b);
        iso3LocaleIds.put("ron", 0x0c);
        iso3LocaleIds.put("rum", 0x0c);
        iso3LocaleIds.put("jpn", 0x0d);
        iso3LocaleIds.put("heb", 0x0f);
        iso3LocaleIds.put("dan", 0x10);
        iso3LocaleIds.put("srp", 0x11);
        iso3LocaleIds.put("scc", 0x11);
        iso3LocaleIds.put("swe", 0x12);
        iso3LocaleIds.put("ces", 0x13);
        iso3LocaleIds.put("cze", 0x13);
        iso3LocaleIds.put("slo", 0x14);
        iso3LocaleIds.put("slk", 0x14);
        iso3LocaleIds.put("hun", 0x15);
        iso3LocaleIds.put("ara", 0x16);
        iso3LocaleIds.put("bul", 0x17);
        iso3LocaleIds.put("tha", 0x18);
        iso3LocaleIds.put("ukr", 0x19);
        iso3LocaleIds.put("fin", 0x1a);
        iso3LocaleIds.put("nob", 0x1b);
        iso3LocaleIds.put("nno", 0x1b);
        iso3LocaleIds.put("nor", 0x1b);
        iso3LocaleIds.put("kor", 0x1c);
        iso3LocaleIds.put("ind", 0x1d);
        iso3LocaleIds.put("lav", 0x1e);
        iso3LocaleIds.put("lit", 0x1f);
        iso3LocaleIds.put("est", 0x20);
        iso3LocaleIds.put("mya", 0x21);
        iso3LocaleIds.put("bur", 0x21);
        iso3LocaleIds.put("vie", 0x22);
        iso3LocaleIds.put("hrv", 0x23);
        iso3LocaleIds.put("geo", 0x25);
        iso3LocaleIds.put("kat", 0x25);
        iso3LocaleIds.put("kaz", 0x26);
        iso3LocaleIds.put("msa", 0x27);
        iso3LocaleIds.put("may", 0x27);
        iso3LocaleIds.put("fas", 0x28);
        iso3LocaleIds.put("per", 0x28);
    }

    /**
     * Creates the instance on the first call under the class lock, and every call takes that lock.
     * The instance carries no state of its own, because all fields and commands are static.
     */
    public static BLEBluetoothManager getInstance() {
        synchronized (BLEBluetoothManager.class) {
            if (instance == null) {
                instance = new BLEBluetoothManager();
            }
            return instance;
        }
    }

    /**
     * These four deprecated inquiries differ only in the type byte passed to
     * customClockDialInquire: 3 for background compatibility info, 2 for compatibility info, 1 for
     * the current list and 0 for the current status.
     */
    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialInquireBackgroundCompatInfo() {
        return customClockDialInquire((byte) 3);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialInquireCompatInfo() {
        return customClockDialInquire((byte) 2);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialInquireCurrentList() {
        return customClockDialInquire((byte) 1);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialInquireCurrentStatus() {
        return customClockDialInquire((byte) 0);
    }

    public static byte[] BLE_COMMAND_a2d_getBatteryStatus_pack() {
        // Like the other get methods that follow, this is a command/key pair with a null payload
        // and its own sequence number.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x40, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getBraceletSet_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x2e, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getClassicBluetoothAddress() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x4b, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getClockDialIndexList_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x4f, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getConf_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x2c, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getDeviceSN_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x51, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getFirmwareData_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x01, (byte) 0x12, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_getSleepData_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x08, (byte) 0x80, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_inquireFlashCommand_pack(int command) {
        // One byte holds the flash command, as command 0x14 key 0x05.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x14, (byte) 0x05, new byte[]{(byte) command});
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_renameDevice_pack(String name) {
        byte[] nameBytes;
        // drop trailing characters until the UTF-8 name fits into 177 bytes
        while (true) {
            // A null name throws NullPointerException here. Because the string rather than the
            // byte array is shortened, the result is never cut inside a UTF-8 sequence; each pass
            // removes one char and encodes the string again.
            nameBytes = name.getBytes(Charset.forName("UTF-8"));
            if (nameBytes.length <= 177) {
                break;
            }
            name = name.substring(0, name.length() - 1);
        }
        // Command 0x0c key 0xce carries the name bytes with no length or type byte in front.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0c, (byte) 0xce, nameBytes);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @KctMtkComment(addedInProtocolVersion = 1.2, desc = "remote camera control.", key = "SET,14", usableProtocolVersion = "1.20+")
    public static byte[] BLE_COMMAND_a2d_sendMTKCamera_pack(int state) {
        // state is written as a decimal number after "SET,14,".
        String param = "SET,14," + state;
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }

    @KctMtkComment(addedInProtocolVersion = 2.029, desc = "take the ECG history from device.", key = "GET,20", usableProtocolVersion = "2.029+")
    public static byte[] BLE_COMMAND_a2d_sendMTKGetECGData_pack() {
        return buildTextCommand("GET,20");
    }

    @KctMtkComment(addedInProtocolVersion = 1.06, desc = "take the user info (goal, user height and weight).", key = "PS,GET", usableProtocolVersion = "[1.06, 1.10)")
    public static byte[] BLE_COMMAND_a2d_sendMTKGetUserInfoFromDevice_pack() {
        return buildTextCommand("PS,GET");
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "set the weather to device", key = "WEATHER", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKWeatherData_pack(String city, Map<String, Object>... weaters) {
        if (weaters == null || weaters.length <= 0) return null;
        // Builds "WEATHER;city;" followed by one "week,date,low,high,code" item per non-null map,
        // with items joined by '|'. Every item ends with the code digits, so endsWith(";") is true
        // only before the first item, which is attached without a separator. Missing values become
        // 0 or an empty date. Every map is sent; the number of days is not capped.
        String param = "WEATHER;" + city + ";";
        for (int i = 0; i < weaters.length; i++) {
            Map<String, Object> weather = weaters[i];
            if (weather != null) {
                Object _week = weather.get("week");
                int week = _week instanceof Integer ? ((Integer) _week) : 0;
                Object _date = weather.get("date");
                String date = _date instanceof String ? (String) _date : "";
                Object _lowTem = weather.get("lowTem");
                int lowTem = _lowTem instanceof Integer ? ((Integer) _lowTem) : 0;
                Object _highTem = weather.get("highTem");
                int highTem = _highTem instanceof Integer ? ((Integer) _highTem) : 0;
                Object _code = weather.get("code");
                int code = _code instanceof Integer ? ((Integer) _code) : 0;
                String item = week + "," + date + "," + lowTem + "," + highTem + "," + code;
                if (param.endsWith(";")) {
                    param = param + item;
                } else {
                    param = param + "|" + item;
                }
            }
        }
        return buildTextCommand(param);
    }

    public static byte[] BLE_COMMAND_a2d_sendCommandData_pack(int command, int key, byte[] data) {
        // Generic pair for any command and key. Both ints are cut to one byte, and data may be
        // null, as in the built-in getters.
        byte[] dataPayload = new PacketBuilder().build((byte) command, (byte) key, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    /**
     * Raw chunk that skips PacketBuilder and PacketFrame and takes no sequence number: byte 0xab,
     * the low byte of index, then the data. Index 256 is therefore sent as 0, and a null data
     * array throws NullPointerException at data.length.
     */
    public static byte[] BLE_COMMAND_a2d_sendCustomFileData_pack(int index, byte[] data) {
        byte[] packet = new byte[data.length + 2];
        packet[0] = (byte) 0xab;
        packet[1] = (byte) (index & 0xff);
        if (data.length > 0) {
            System.arraycopy(data, 0, packet, 2, data.length);
        }
        return packet;
    }

    public static byte[] BLE_COMMAND_a2d_sendFactoryReset_pack() {
        // Command 0x0c key 0xcc with no payload; the reset below uses key 0xc7.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0c, (byte) 0xcc, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_sendFirmwareUpdate_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x01, (byte) 0x10, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_sendFlashData_pack(int index, int total, byte[] data) {
        // The payload is an 8-byte header of four 16-bit big-endian fields (index, total, chunk
        // length, and Utils.checksum of the data), followed by the data itself, as command 0x14
        // key 0x03. Index 300 becomes 0x01, 0x2C, and values above 65535 keep only their low 16
        // bits.
        byte[] buffer = new byte[data.length + 8];
        int checksum = Utils.checksum(data);
        buffer[0] = (byte) (index >> 8 & 0xff);
        buffer[1] = (byte) (index & 0xff);
        buffer[2] = (byte) (total >> 8 & 0xff);
        buffer[3] = (byte) (total & 0xff);
        buffer[4] = (byte) (data.length >> 8 & 0xff);
        buffer[5] = (byte) (data.length & 0xff);
        buffer[6] = (byte) (checksum >> 8 & 0xff);
        buffer[7] = (byte) (checksum & 0xff);
        System.arraycopy(data, 0, buffer, 8, data.length);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x14, (byte) 0x03, buffer);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @KctMtkComment(addedInProtocolVersion = 2.03, desc = "conf user birthday to device.", key = "SET,48", usableProtocolVersion = "2.03+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSynUserInfoBirthday_pack(Context context, Date birthday) {
        // The pattern yyyy-M-d does not zero-pad, so month 3 is written as 3, not 03. The Date is
        // saved to preferences before the text is returned.
        String param = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(birthday);
        Utils.savePreference(context, "birthday", birthday);
        return buildTextCommand("SET,48," + param);
    }

    @KctMtkComment(addedInProtocolVersion = 2.03, desc = "conf user birthday to device.", key = "SET,48", usableProtocolVersion = "2.03+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSynUserInfoBirthday_pack(Context context, Calendar birthday) {
        // Passes the Calendar's instant on, so its time zone affects only that instant, not the
        // formatting zone.
        return BLE_COMMAND_a2d_sendMTKSynUserInfoBirthday_pack(context, birthday.getTime());
    }

    @KctMtkComment(addedInProtocolVersion = 2.03, desc = "conf user birthday to device.", key = "SET,48", usableProtocolVersion = "2.03+")
    private static byte[] packBirthdayText(Context context, String birthday) throws ParseException {
        // Parses yyyy-MM-dd in the default locale and throws ParseException for any other text.
        return BLE_COMMAND_a2d_sendMTKSynUserInfoBirthday_pack(context,
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthday));
    }

    public static byte[] BLE_COMMAND_a2d_sendNotificationData_pack(int type, String text) {
        // A type byte followed by the text as UTF-16LE, two bytes per code unit. There is no
        // length cap, unlike the UTF-8 texts that are trimmed to 176 or 177 bytes.
        byte[] textBytes = ParseUtils.toUtf16LeBytes(text);
        byte[] data = new byte[textBytes.length + 1];
        data[0] = (byte) type;
        System.arraycopy(textBytes, 0, data, 1, textBytes.length);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x06, (byte) 0x60, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_sendReset_pack() {
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0c, (byte) 0xc7, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setAdditionalText_pack(int type, String text) {
        byte[] textBytes;
        // drop trailing characters until the UTF-8 text fits into 176 bytes
        while (true) {
            textBytes = text.getBytes(Charset.forName("UTF-8"));
            if (textBytes.length <= 176) {
                break;
            }
            text = text.substring(0, text.length() - 1);
        }
        // The type byte comes first, so the data is at most 177 bytes in total.
        byte[] data = new byte[textBytes.length + 1];
        data[0] = (byte) type;
        System.arraycopy(textBytes, 0, data, 1, textBytes.length);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x37, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setAlertMode_pack(int mode) {
        // One byte holds the alert mode, as command 0x06 key 0x65.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x06, (byte) 0x65, new byte[]{(byte) mode});
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setAntiLost_pack(int enable, int distance) {
        // Two bytes, enable then distance, as command 0x02 key 0x24.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x24, new byte[]{(byte) enable, (byte) distance});
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_setBindDevice_pack() {
        // Sends zeros for both user id and address, leaving only the final flag byte set.
        return BLE_COMMAND_a2d_setBindDevice_pack((byte[]) null, (String) null);
    }

    public static byte[] BLE_COMMAND_a2d_setBindDevice_pack(byte[] userId, BluetoothDevice device) {
        // Takes the address string from BluetoothDevice.getAddress.
        return BLE_COMMAND_a2d_setBindDevice_pack(userId, device.getAddress());
    }

    public static byte[] BLE_COMMAND_a2d_setBindDevice_pack(byte[] userId, String address) {
        // Thirteen bytes. Up to six bytes of userId come first; shorter ids leave zeros and longer
        // ones are cut. Next come six bytes from the colon-separated hex pairs of address, then a
        // final 1.
        byte[] data = new byte[13];
        if (userId != null) {
            System.arraycopy(userId, 0, data, 0, Math.min(userId.length, 6));
        }
        if (address != null) {
            String[] parts = address.split(":");
            for (int i = 0; i < parts.length; i++) {
                // Integer.decode with a 0x prefix reads each pair as hex; a pair that is not hex
                // throws NumberFormatException.
                data[i + 6] = Integer.decode("0x" + parts[i]).byteValue();
            }
        }
        data[12] = 1;
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x44, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setDrink_pack(Map<String, Object> data) {
        if (data != null) {
            Object _enable = data.get("enable");
            // Eight bytes of command 0x02 key 0x28: enable, start hour and minute, end hour and
            // minute, repeat bits, then interval as two bytes low first, so 300 becomes 0x2C,
            // 0x01. A text repeat goes through Utils.parseRepeatBits. A null map returns null.
            int enable = _enable instanceof Boolean ? (((Boolean) _enable) ? 1 : 0) : 0;
            Object _startHour = data.get("startHour");
            int startHour = _startHour instanceof Integer ? ((Integer) _startHour) : 0;
            Object _startMin = data.get("startMin");
            int startMin = _startMin instanceof Integer ? ((Integer) _startMin) : 0;
            Object _endHour = data.get("endHour");
            int endHour = _endHour instanceof Integer ? ((Integer) _endHour) : 0;
            Object _endMin = data.get("endMin");
            int endMin = _endMin instanceof Integer ? ((Integer) _endMin) : 0;
            Object _repeat = data.get("repeat");
            int repeat = _repeat instanceof Integer ? ((Integer) _repeat)
                    : _repeat instanceof String ? (int) Utils.parseRepeatBits((String) _repeat) : 0;
            Object _interval = data.get("interval");
            int interval;
            if (_interval instanceof Integer) interval = ((Integer) _interval);
            else interval = 0;
            byte[] param_buf = {(byte) enable, (byte) startHour, (byte) startMin, (byte) endHour, (byte) endMin,
                    (byte) repeat, (byte) (interval & 0xff), (byte) (interval >> 8)};
            byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x28, param_buf);
            byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
            return Utils.concat(dataPacket, dataPayload);
        }
        return null;
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_setFlashCommand_pack(int command, int startAddress) {
        // Passes nulls for every optional value, which selects the 5-byte form.
        return BLE_COMMAND_a2d_setFlashCommand_pack(command, startAddress, null, null, null, null);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_setFlashCommand_pack(int command, int startAddress, long dataLength, int flag, int packetIndex, long checksum) {
        // Boxes every value, so this overload always produces the 17-byte form.
        return BLE_COMMAND_a2d_setFlashCommand_pack(command, startAddress, Long.valueOf(dataLength), Integer.valueOf(flag),
                Integer.valueOf(packetIndex), Long.valueOf(checksum));
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_setFlashCommand_pack(int command, int startAddress, Long dataLength, Integer flag,
            Integer packetIndex, Long checksum) {
        byte[] data;
        // The payload size depends on which optional values are present. Command and start address
        // alone give 5 bytes; adding only dataLength gives 9; any of flag, packetIndex or checksum
        // gives the full 17, with absent values written as 0. Offsets: 0 command, 1-4 start
        // address, 5-8 length, 9 flag, 10-12 packet index, 13-16 checksum.
        if (flag == null && packetIndex == null && checksum == null) {
            if (dataLength != null) {
                data = new byte[9];
            } else {
                data = new byte[5];
            }
        } else {
            data = new byte[17];
        }
        if (data.length == 9) {
            ByteReader.writeUInt32(data, 5, dataLength == null ? 0L : dataLength);
        } else if (data.length == 17) {
            ByteReader.writeUInt32(data, 13, checksum == null ? 0L : checksum);
            ByteReader.writeUInt24(data, 10, packetIndex == null ? 0 : packetIndex);
            data[9] = (byte) (flag == null ? 0 : flag.intValue());
            ByteReader.writeUInt32(data, 5, dataLength == null ? 0L : dataLength);
        }
        ByteReader.writeUInt32(data, 1, startAddress);
        data[0] = (byte) command;
        byte[] dataPayload = new PacketBuilder().build((byte) 0x14, (byte) 0x01, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setGoal_pack(int goal) {
        // Goal type 0 is the plain goal.
        return packGoal(0, goal);
    }

    private static byte[] packGoal(int type, int goal) {
        // Three bytes of goal, low byte first, then the type. 10000 (0x2710) with type 0 becomes
        // 0x10, 0x27, 0x00, 0x00, and goals of 16777216 and above lose their top byte.
        byte[] data = {(byte) (goal & 0xff), (byte) (goal >> 8 & 0xff), (byte) (goal >> 16 & 0xff), (byte) (type & 0xff)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x22, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setInformation_pack(Context context, Map<String, Object> data) {
        if (data != null) {
            // Eight bytes: sex, age, height, weight, goal in three bytes low first, and a trailing
            // zero. Defaults are sex 1, weight 60, height 170, age 18 and goal 10000.
            int weight = 60;
            int height = 170;
            int age = 18;
            int goal = 10000;
            Object _sex = data.get("sex");
            int sex;
            if (_sex instanceof Integer) sex = ((Integer) _sex);
            else sex = 1;
            Object _weight = data.get("weight");
            if (_weight instanceof Integer) weight = ((Integer) _weight);
            Object _height = data.get("height");
            if (_height instanceof Integer) height = ((Integer) _height);
            Object _age = data.get("age");
            if (_age instanceof Integer) age = ((Integer) _age);
            Object _birthday = data.get("birthday");
            // A birthday given as a Date, Calendar, epoch-millisecond Long or yyyy-MM-dd String
            // overrides "age", because it is read afterwards. An unparseable string leaves the
            // previous age.
            if (_birthday != null) {
                if (_birthday instanceof Date) {
                    age = Utils.getAge((Date) _birthday);
                } else if (_birthday instanceof Calendar) {
                    age = Utils.getAgeFromCalendar((Calendar) _birthday);
                } else if (_birthday instanceof Long) {
                    long birthdayMillis = (Long) _birthday;
                    age = Utils.getAge(new Date(birthdayMillis));
                } else if (_birthday instanceof String) {
                    try {
                        String birthdayText = (String) _birthday;
                        age = Utils.getAge(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(birthdayText));
                    } catch (Exception ex) {
                    }
                }
            }
            Object _goal = data.get("goal");
            if (_goal instanceof Integer) goal = ((Integer) _goal);
            byte[] param_buf = {(byte) sex, (byte) age, (byte) height, (byte) weight, (byte) (goal & 0xff),
                    (byte) (goal >> 8 & 0xff), (byte) (goal >> 16 & 0xff), (byte) 0};
            // Besides building the command, this updates the static fields and saves all five
            // values to preferences. A null map returns null and changes nothing.
            BLEBluetoothManager.weight = weight;
            BLEBluetoothManager.height = height;
            Utils.savePreference(context, "height", height);
            Utils.savePreference(context, "weight", weight);
            Utils.savePreference(context, "age", age);
            Utils.savePreference(context, "sex", sex);
            Utils.savePreference(context, "goal", goal);
            byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x23, param_buf);
            byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
            return Utils.concat(dataPacket, dataPayload);
        }
        return null;
    }

    public static byte[] BLE_COMMAND_a2d_setMeditation_pack(int value) {
        // Alias for BLE_COMMAND_a2d_setPranayama_pack.
        return BLE_COMMAND_a2d_setPranayama_pack(value);
    }

    public static byte[] BLE_COMMAND_a2d_setMeteorological_pack(int type, int value1, int value2) {
        // Alias for BLE_COMMAND_a2d_synMeteorological_pack.
        return BLE_COMMAND_a2d_synMeteorological_pack(type, value1, value2);
    }

    public static byte[] BLE_COMMAND_a2d_setPranayama_pack(int value) {
        // One byte holds the value, as command 0x02 key 0x30.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x30, new byte[]{(byte) value});
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setQRCode(int type, String content) {
        // A type byte, then the content as UTF-8 with a limit of 176 passed to
        // ParseUtils.encodeTruncated. If that returns null, only the type byte is sent.
        byte[] contentBytes = ParseUtils.encodeTruncated(content, ParseUtils.UTF8_CHARSET, 176);
        byte[] data = new byte[(contentBytes == null ? 0 : contentBytes.length) + 1];
        data[0] = (byte) type;
        if (contentBytes != null) {
            System.arraycopy(contentBytes, 0, data, 1, contentBytes.length);
        }
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0e, (byte) 0xe0, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setSedentary_pack(Map<String, Object> data) {
        if (data != null) {
            Object _enable = data.get("enable");
            // Eight bytes of command 0x02 key 0x25: enable, start, end, repeat bits, then time and
            // threshold, each as two bytes low first. Unlike the drink setting, start and end are
            // single values, not hour and minute pairs. A null map returns null.
            int enable = _enable instanceof Boolean ? (((Boolean) _enable) ? 1 : 0) : 0;
            Object _start = data.get("start");
            int start = _start instanceof Integer ? ((Integer) _start) : 0;
            Object _end = data.get("end");
            int end = _end instanceof Integer ? ((Integer) _end) : 0;
            Object _repeat = data.get("repeat");
            int repeat = _repeat instanceof Integer ? ((Integer) _repeat)
                    : _repeat instanceof String ? (int) Utils.parseRepeatBits((String) _repeat) : 0;
            Object _threshold = data.get("threshold");
            int threshold;
            if (_threshold instanceof Integer) threshold = ((Integer) _threshold);
            else threshold = 0;
            Object _time = data.get("time");
            int time;
            if (_time instanceof Integer) time = ((Integer) _time);
            else time = 0;
            byte[] param_buf = {(byte) enable, (byte) start, (byte) end, (byte) repeat, (byte) (time & 0xff), (byte) (time >> 8),
                    (byte) (threshold & 0xff), (byte) (threshold >> 8)};
            byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x25, param_buf);
            byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
            return Utils.concat(dataPacket, dataPayload);
        }
        return null;
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(Context context) {
        // The overloads fill in whatever is missing. The 12/24 setting comes from Settings.System,
        // and the language from detectLanguageId, or -1 (or the caller's default) when it finds
        // none. Screen time defaults to 60 and the flag to false.
        return BLE_COMMAND_a2d_setSystemData_pack(context, -1);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(Context context, int defLanguage) {
        boolean is12 = TIME_12_24_is12(context);
        Integer languageId = detectLanguageId();
        return BLE_COMMAND_a2d_setSystemData_pack(languageId == null ? defLanguage : languageId, is12);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(boolean is12) {
        Integer languageId = detectLanguageId();
        return BLE_COMMAND_a2d_setSystemData_pack(languageId == null ? -1 : languageId, is12);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(boolean is12, int defLanguage) {
        Integer languageId = detectLanguageId();
        return BLE_COMMAND_a2d_setSystemData_pack(languageId == null ? defLanguage : languageId, is12);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(int language, boolean is12) {
        return BLE_COMMAND_a2d_setSystemData_pack(language, is12, 60);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(int language, boolean is12, int screenTime) {
        return BLE_COMMAND_a2d_setSystemData_pack(language, is12, screenTime, false);
    }

    public static byte[] BLE_COMMAND_a2d_setSystemData_pack(int language, boolean is12, int screenTime, boolean flag) {
        // Five bytes: language, 12-hour flag, screen time, flag and a constant 1. A language of -1
        // goes out as 0xFF.
        byte[] data = {(byte) language, (byte) (is12 ? 1 : 0), (byte) screenTime, (byte) (flag ? 1 : 0), 1};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x27, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setUnBindDevice_pack() {
        // Command 0x04 key 0x42 with no payload.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x42, null);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setUnit_pack(int distanceUnit, int temperatureUnit) {
        // Two bytes, distance unit then temperature unit, as command 0x02 key 0x01.
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x01, new byte[]{(byte) distanceUnit, (byte) temperatureUnit});
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnAnswerRequire_pack(int id, int answer) {
        // A two-byte id written by writeUnsignedShort, then the answer byte. It is framed with
        // buildVersionedHeader(1, 1, ...) like the sport summary.
        byte[] data = new byte[3];
        ByteReader.writeUnsignedShort(data, 0, id);
        data[2] = (byte) (answer & 0xff);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x19, (byte) 0x02, data);
        byte[] dataPacket = PacketFrame.buildVersionedHeader(1, 1, sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, long time, double latitude, double longitude,
            double altitude, float speed, float bearing, float accuracy, float verticalAccuracy, float speedAccuracy,
            float bearingAccuracy) {
        // Sixteen bytes. The id takes 2. The time takes 4, as ParseUtils.toUnixSeconds returns it
        // for time / 1000. Latitude and longitude take 4 each, as degrees times 1,000,000
        // truncated toward zero. Altitude takes 2, as altitude times 10. A latitude of 1.5 becomes
        // 1500000. The speed, bearing and accuracy arguments are not part of these 16 bytes, and
        // the header is the plain buildHeader.
        byte[] data = new byte[16];
        ByteReader.writeUnsignedShort(data, 0, id);
        ByteReader.writeUInt32(data, 2, ParseUtils.toUnixSeconds(time / 1000L));
        ByteReader.writeUInt32(data, 6, (long) (latitude * 1E06));
        ByteReader.writeUInt32(data, 10, (long) (longitude * 1E06));
        ByteReader.writeUnsignedShort(data, 14, (int) (altitude * 10.0));
        byte[] dataPayload = new PacketBuilder().build((byte) 0x19, (byte) 0x03, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, Date date, double latitude, double longitude,
            double altitude) {
        // Passes zero for the speed, bearing and accuracy values.
        return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, date.getTime(), latitude, longitude, altitude, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.0F);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, double latitude, double longitude, double altitude) {
        // Stamps the current time.
        return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, Calendar.getInstance().getTime(), latitude, longitude, altitude);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, long time, Location location) {
        // getVerticalAccuracyMeters, getSpeedAccuracyMetersPerSecond and getBearingAccuracyDegrees
        // exist only from API 26, so older systems pass 0 for them.
        if (Build.VERSION.SDK_INT >= 26) {
            return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, time, location.getLatitude(), location.getLongitude(),
                    location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(),
                    location.getVerticalAccuracyMeters(), location.getSpeedAccuracyMetersPerSecond(),
                    location.getBearingAccuracyDegrees());
        }
        return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, time, location.getLatitude(), location.getLongitude(),
                location.getAltitude(), location.getSpeed(), location.getBearing(), location.getAccuracy(), 0.0F, 0.0F,
                0.0F);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, Date date, Location location) {
        // Uses the Date's epoch milliseconds as the time.
        return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, date.getTime(), location);
    }

    public static byte[] BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(int id, Location location) {
        // Uses the fix's own time from Location.getTime.
        return BLE_COMMAND_a2d_GPSInterconnTellLocation_pack(id, location.getTime(), location);
    }

    public static byte[] BLE_COMMAND_a2d_sendCustomFileChecksum_pack(int checksum) {
        byte[] data = new byte[4];
        // Four checksum bytes written by ByteReader.writeUInt32ToStart, with key 0x1c; the group
        // variant below differs only in key 0x1a.
        ByteReader.writeUInt32ToStart(data, (long) checksum);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x01, (byte) 0x1c, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_sendCustomFileGroupChecksum_pack(int checksum) {
        byte[] data = new byte[4];
        ByteReader.writeUInt32ToStart(data, (long) checksum);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x01, (byte) 0x1a, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_sendCustomFileStart_pack(int type, long fileSize, int packetSize) {
        // Seven bytes as command 0x01 key 0x18: type, the packet size as two bytes at offset 1,
        // and the file size as four bytes at offset 3.
        byte[] data = new byte[7];
        data[0] = (byte) (type & 0xff);
        ByteReader.writeUnsignedShort(data, 1, packetSize);
        ByteReader.writeUInt32(data, 3, fileSize);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x01, (byte) 0x18, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_sendEcgDataAnswer_pack(int value1, int value2, int value3, int value4) {
        // Four single bytes as command 0x0a key 0xb6.
        byte[] data = {(byte) value1, (byte) value2, (byte) value3, (byte) value4};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0a, (byte) 0xb6, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_sendEraseFlashBeforeFirmwareUpgradeForBK_pack() {
        // One zero byte as command 0xfe key 0xf1.
        byte[] data = {0};
        byte[] dataPayload = new PacketBuilder().build((byte) 0xfe, (byte) 0xf1, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @KctMtkComment(addedInProtocolVersion = 2.0, desc = "take the sports history from device.", key = "GET,18", usableProtocolVersion = "2.00+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSportData_pack(String historyId) {
        // historyId text is inserted unchanged, while the int overload writes the number in
        // decimal.
        return buildTextCommand("GET,18," + historyId);
    }

    @KctMtkComment(addedInProtocolVersion = 3.16, desc = "set QR Code to device.", key = "SETNEW,15", usableProtocolVersion = "3.16+")
    public static byte[] BLE_COMMAND_a2d_sendMTKSetQRCodeData_pack(int type, String content) {
        // A null content becomes an empty last field. Commas inside content are sent as they are
        // and add fields to the text.
        return buildTextCommand("SETNEW,15," + type + "," + (content == null ? "" : content));
    }

    public static byte[] BLE_COMMAND_a2d_setMenstrualCycle(@NonNull Date startDate, int durationDays, int cycleDays,
            int remindDays, boolean remind, int remindTime) {
        // Twelve bytes. The start is written as year minus 2000, month, day, hour, minute and
        // second. Then come the duration, cycle and reminder-day bytes and the reminder flag.
        // remindTime goes at offset 10 through ByteReader.writeUnsignedShortValue, and only its
        // low 16 bits survive the short cast.
        byte[] data = new byte[12];
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        data[0] = (byte) (cal.get(Calendar.YEAR) - 2000);
        data[1] = (byte) (cal.get(Calendar.MONTH) + 1);
        data[2] = (byte) cal.get(Calendar.DAY_OF_MONTH);
        data[3] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        data[4] = (byte) cal.get(Calendar.MINUTE);
        data[5] = (byte) cal.get(Calendar.SECOND);
        data[6] = (byte) durationDays;
        data[7] = (byte) cycleDays;
        data[8] = (byte) remindDays;
        data[9] = (byte) (remind ? 1 : 0);
        ByteReader.writeUnsignedShortValue(data, 10, (short) remindTime);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x3b, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setSeaLevelPressure_pack(int pressure) {
        byte[] data = new byte[2];
        // Two bytes as command 0x03 key 0x3b; the same key under command 0x02 is the
        // menstrual-cycle setting.
        ByteReader.writeUnsignedShort(data, 0, pressure);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x03, (byte) 0x3b, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setAlarmClock_pack(List<HashMap<String, Object>> list) {
        // Five fixed 28-byte slots, 140 bytes in all; unused slots stay zero. Each slot holds hour
        // (9 when absent), minute, a flags byte, type, and up to 24 bytes of UTF-8 label.
        byte[] data = new byte[140];
        int maxCount = list.size() < 5 ? list.size() : 5;
        for (int i = 0; i < maxCount; i++) {
            Map<String, Object> clock = list.get(i);
            int hour = 9;
            byte[] labelBytes = null;
            Object _enable = clock.get("enable");
            boolean enable = _enable instanceof Boolean ? ((Boolean) _enable) : false;
            Object _hour = clock.get("hour");
            if (_hour instanceof Integer) hour = ((Integer) _hour);
            Object _minute = clock.get("minute");
            int minute = _minute instanceof Integer ? ((Integer) _minute) : 0;
            Object _repeat = clock.get("repeat");
            int repeat;
            if (_repeat instanceof Integer) {
                // The & 0x7f keeps repeat out of bit 7, which holds the enable flag; enabled with
                // repeat 0x1F gives 0x9F.
                repeat = ((Integer) _repeat) & 0x7f;
            } else if (_repeat instanceof String) {
                repeat = Utils.parseRepeatBits((String) _repeat) & 0x7f;
            } else {
                repeat = 0;
            }
            Object _type = clock.get("type");
            int type = _type instanceof Integer ? ((Integer) _type) : 0;
            Object _label = clock.get("label");
            if (_label instanceof String) {
                // The 24 passed to encodeTruncated equals the label space left in a slot after its
                // four fixed bytes.
                labelBytes = ParseUtils.encodeTruncated((String) _label, ParseUtils.UTF8_CHARSET, 24);
            }
            int offset = i * 28;
            data[offset] = (byte) hour;
            data[offset + 1] = (byte) minute;
            data[offset + 2] = (byte) ((enable ? 128 : 0) | repeat);
            data[offset + 3] = (byte) type;
            if (labelBytes != null && labelBytes.length > 0) {
                System.arraycopy(labelBytes, 0, data, offset + 4, labelBytes.length);
            }
        }
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x46, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_synMotionStateToApp_pack(int type, int state) {
        // Two bytes, type then state, as command 0x0a key 0xb4; the deprecated variant below uses
        // key 0xb3.
        byte[] data = {(byte) type, (byte) state};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0a, (byte) 0xb4, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_synMotionStateToDevice_pack(int type, int state) {
        byte[] data = {(byte) type, (byte) state};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0a, (byte) 0xb3, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setAutoSleepTime_pack(int startHour, int endHour, boolean enable) {
        // Three bytes, enable flag first, then start and end hour, as command 0x02 key 0x26.
        byte[] data = {(byte) (enable ? 1 : 0), (byte) startHour, (byte) endHour};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x26, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setGesture_pack(int type, boolean isopenTakePhoto, boolean isOpenBlueKnock) {
        // Three bytes: type, then the photo and knock switches as 1 or 0.
        byte[] data = {(byte) type, (byte) (isopenTakePhoto ? 1 : 0), (byte) (isOpenBlueKnock ? 1 : 0)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x04, (byte) 0x4a, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_synMeteorological_pack(int type, int value1, int value2) {
        // The type byte is followed by value1 and value2 as two bytes each, low first; 1013
        // becomes 0xF5, 0x03.
        byte[] data = {(byte) type, (byte) (value1 & 0xff), (byte) (value1 >> 8), (byte) (value2 & 0xff), (byte) (value2 >> 8)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x0e, (byte) 0xe1, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialDelete(int dialId) {
        // A leading 0, sub-operation byte 1, then the dial id as four bytes high first. The
        // switch, background and push requests that follow share command 0x16 key 0x03 and differ
        // only in that byte (0, 2 and 3).
        byte[] data = {0, 1, (byte) (dialId >>> 24 & 0xff), (byte) (dialId >>> 16 & 0xff), (byte) (dialId >>> 8 & 0xff),
                (byte) (dialId & 0xff)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x16, (byte) 0x03, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialSwitchTo(int dialId) {
        byte[] data = {0, 0, (byte) (dialId >>> 24 & 0xff), (byte) (dialId >>> 16 & 0xff), (byte) (dialId >>> 8 & 0xff),
                (byte) (dialId & 0xff)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x16, (byte) 0x03, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_setsleeptime_pack(int value1, int value2, int value3, int value4, int value5, int value6) {
        // Six single bytes, as command 0x02 key 0x31.
        byte[] data = {(byte) value1, (byte) value2, (byte) value3, (byte) value4, (byte) value5, (byte) value6};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x31, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialRequirePushDial(int type, long fileSize) {
        // The type, then the file size in four bytes high first; the eighth byte stays 0.
        byte[] data = new byte[8];
        data[0] = 0;
        data[1] = 3;
        data[2] = (byte) type;
        data[3] = (byte) (int) (fileSize >>> 24 & 0xffL);
        data[4] = (byte) (int) (fileSize >>> 16 & 0xffL);
        data[5] = (byte) (int) (fileSize >>> 8 & 0xffL);
        data[6] = (byte) (int) (fileSize & 0xffL);
        byte[] dataPayload = new PacketBuilder().build((byte) 0x16, (byte) 0x03, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    @Deprecated
    public static byte[] BLE_COMMAND_a2d_customClockDialRequireSetBackground(long dialId, int x, int y, int backgroundWidth,
            int backgroundHeight) {
        // The dial id in four bytes high first, then x, y, width and height as two bytes each,
        // high first: 14 bytes in all.
        byte[] data = {0, 2, (byte) (int) (dialId >>> 24 & 0xffL), (byte) (int) (dialId >>> 16 & 0xffL),
                (byte) (int) (dialId >>> 8 & 0xffL), (byte) (int) (dialId & 0xffL), (byte) (x >>> 8 & 0xff), (byte) (x & 0xff),
                (byte) (y >>> 8 & 0xff), (byte) (y & 0xff), (byte) (backgroundWidth >>> 8 & 0xff), (byte) (backgroundWidth & 0xff),
                (byte) (backgroundHeight >>> 8 & 0xff), (byte) (backgroundHeight & 0xff)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x16, (byte) 0x03, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] BLE_COMMAND_a2d_synMotionSetting_pack(int goal, int type, int startValue, int endValue) {
        // Twelve bytes: goal in three bytes low first, then type, then start and end values in
        // four bytes low first each. It shares command 0x02 key 0x22 with packGoal, and the
        // 12-byte versus 4-byte length tells them apart.
        byte[] data = {(byte) (goal & 0xff), (byte) (goal >> 8), (byte) (goal >> 16), (byte) type, (byte) (startValue & 0xff),
                (byte) (startValue >> 8 & 0xff), (byte) (startValue >> 16 & 0xff), (byte) (startValue >> 24 & 0xff), (byte) (endValue & 0xff),
                (byte) (endValue >> 8 & 0xff), (byte) (endValue >> 16 & 0xff), (byte) (endValue >> 24 & 0xff)};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x02, (byte) 0x22, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] packSettings(int field0, int field1, int field2, int field3, int flags, int field5, int intValue1,
            int intValue2, int shortValue) {
        // Sixteen bytes: six single-byte fields, two ints from Utils.intToBytes at offsets 6 and
        // 10, and a short from Utils.shortToBytes at 14. Their byte order is whatever those
        // helpers produce.
        byte[] data = new byte[16];
        data[0] = (byte) field0;
        data[1] = (byte) field1;
        data[2] = (byte) field2;
        data[3] = (byte) field3;
        data[4] = (byte) flags;
        data[5] = (byte) field5;
        byte[] firstBytes = Utils.intToBytes(intValue1);
        data[6] = firstBytes[0];
        data[7] = firstBytes[1];
        data[8] = firstBytes[2];
        data[9] = firstBytes[3];
        byte[] secondBytes = Utils.intToBytes(intValue2);
        data[10] = secondBytes[0];
        data[11] = secondBytes[1];
        data[12] = secondBytes[2];
        data[13] = secondBytes[3];
        byte[] shortBytes = Utils.shortToBytes(shortValue);
        data[14] = shortBytes[0];
        data[15] = shortBytes[1];
        byte[] dataPayload = new PacketBuilder().build((byte) 0x15, (byte) 0x02, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    // the three switches are packed as bit 0, bit 1 and bit 2 of the flags byte
    public static byte[] packSettings(int field0, int field1, int field2, int field3, boolean flag0, boolean flag1,
            boolean flag2, int field5, int intValue1, int intValue2, int shortValue) {
        // flag0 and flag2 true with flag1 false give a flags byte of 5.
        return packSettings(field0, field1, field2, field3, (flag1 ? 2 : 0) | (flag0 ? 1 : 0) | (flag2 ? 4 : 0), field5,
                intValue1, intValue2, shortValue);
    }

    @Deprecated
    private static byte[] customClockDialInquire(byte type) {
        // Two bytes, a leading 0 and the type, as command 0x16 key 0x01.
        byte[] data = {0, type};
        byte[] dataPayload = new PacketBuilder().build((byte) 0x16, (byte) 0x01, data);
        byte[] dataPacket = PacketFrame.buildHeader(sequence.getAndIncrement(), dataPayload);
        return Utils.concat(dataPacket, dataPayload);
    }

    public static byte[] buildTextCommand(String param) {
        // The count is of Java chars, and getBytes uses the platform default charset; for plain
        // ASCII parameters the count equals the encoded byte length. "RET,GET,13" yields the
        // prefix followed by "10 RET,GET,13".
        return (PACKET_PREFIX + param.length() + " " + param).getBytes();
    }
}
