/*
 * Builds typed Request objects for a wrist device. Each public method encodes its arguments into a
 * packet payload with a packet builder, pairs it with one or two anonymous CallbackDispatcher
 * subclasses, and returns the Request. A dispatcher given as the fourth constructor argument reads
 * the collected response list and ends with dispatchDone or dispatchUnsupported. A dispatcher
 * given as the third argument inspects each arriving packet and reports it through
 * dispatchReceive. Replies are matched by packet class and command id, and in many methods a reply
 * that repeats the request's own command id is treated as unsupported. Every Request is created
 * with this builder, whose isAlive result follows an optional owner, and a static counter shared
 * by all builders numbers whitelist notifications.
 */
package com.obvelio.fundo;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.obvelio.fundo.bean.AlarmClock;
import com.obvelio.fundo.bean.BodyTemperature;
import com.obvelio.fundo.bean.BodyTemperatureMonitoring;
import com.obvelio.fundo.bean.BraceletSettings;
import com.obvelio.fundo.bean.CustomClockDial;
import com.obvelio.fundo.bean.FirmwareCompatInfo;
import com.obvelio.fundo.bean.FirmwareInfo;
import com.obvelio.fundo.bean.FlashData;
import com.obvelio.fundo.bean.HistoryData;
import com.obvelio.fundo.bean.SensorData;
import com.obvelio.fundo.bean.SportsHistory;
import com.obvelio.fundo.bean.StepHistory;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.FunDo.CameraPkt;
import com.valbelia.bluetooth.pkt.FunDo.CustomClockDialPkt;
import com.valbelia.bluetooth.pkt.FunDo.DevicePkt;
import com.valbelia.bluetooth.pkt.FunDo.DfuPkt;
import com.valbelia.bluetooth.pkt.FunDo.FindDevicePkt;
import com.valbelia.bluetooth.pkt.FunDo.FlashPktBuilder;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPktType18;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPktType3;
import com.valbelia.bluetooth.pkt.FunDo.HeartRatePkt;
import com.valbelia.bluetooth.pkt.FunDo.HistoryPkt;
import com.valbelia.bluetooth.pkt.FunDo.NotificationPkt;
import com.valbelia.bluetooth.pkt.FunDo.QrCodePkt;
import com.valbelia.bluetooth.pkt.FunDo.SettingsPkt;
import com.valbelia.bluetooth.pkt.FunDo.SportAssistPkt;
import com.valbelia.bluetooth.pkt.FunDo.SportsHistoryPkt;
import com.valbelia.bluetooth.pkt.FunDo.SystemFlashPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;
import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements LifecycleObserver so that a builder created for a LifecycleOwner can mark itself dead
 * on ON_DESTROY. isAlive combines that flag with an optional weak reference used for owners that
 * have no lifecycle.
 */
public class RequestBuilder implements LifecycleObserver {

    private static final String TAG = "RequestBuilder";
    /**
     * Shared by every RequestBuilder instance. sendNotification's whitelist format takes the next
     * value with getAndIncrement, so builders on different threads each get a distinct number
     * until the int range wraps.
     */
    protected static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Returns true only when the system TIME_12_24 setting is exactly 12. A missing or empty
     * setting, or 24, gives false, so the default is 24-hour display. setTime(Context, Calendar)
     * passes this result into the last byte of the time packet.
     */
    public static boolean TIME_12_24_is12(Context ctx) {
        String str = Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
        return !TextUtils.isEmpty(str) && str.equals("12");
    }

    /**
     * Reached through the observer registered in the constructor. Once the owner's lifecycle is
     * destroyed, alive becomes false and nothing in this class sets it back to true.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() { alive = false; }
    /**
     * Starts true. The constructor sets it false for an owner whose lifecycle is already
     * destroyed, and onDestroy clears it later for an owner that is still live at construction.
     */
    private boolean alive = true;
    /**
     * There are three cases. With no weak owner, which covers both a LifecycleOwner and no owner
     * at all, the alive flag decides. With a weak owner that has been garbage collected, the
     * result is false. Otherwise the flag decides, and for a plain owner it stays true because no
     * lifecycle event ever reaches this builder.
     */
    boolean isAlive() {
        if (ownerRef == null) return alive;

        if (ownerRef.get() == null) return false;

        return alive;
    }

    /**
     * Set only for a non-null owner that is not a LifecycleOwner. Holding the owner weakly lets
     * isAlive notice that it has been collected, without this builder keeping it in memory.
     */
    @Nullable private final WeakReference<Object> ownerRef;
    @NonNull private final FunDo funDo;

    /**
     * A LifecycleOwner is observed instead of referenced, so ownerRef stays null for it. Any other
     * non-null owner is held weakly. A null owner leaves isAlive true for the whole life of the
     * builder.
     */
    RequestBuilder(@NonNull FunDo funDo, @Nullable Object owner) {
        this.funDo = funDo;
        if (owner instanceof LifecycleOwner) {
            Lifecycle lc = ((LifecycleOwner) owner).getLifecycle();
            // Lifecycle states are ordered with DESTROYED below INITIALIZED, so this test is false
            // only for an owner that is already destroyed. Such a builder starts dead without
            // waiting for any event.
            if (lc.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
                alive = true;
            } else {
                alive = false;
            }
            // Registration lets onDestroy flip alive when the owner is destroyed after this
            // builder was created.
            lc.addObserver(this);
            ownerRef = null;
        } else if (owner != null) {
            ownerRef = new WeakReference<>(owner);
        } else ownerRef = null;
    }


    /**
     * Wraps an already built MtkPkt without any reply dispatcher. The raw Request type means
     * callers get no typed result from this path.
     */
    public Request buildRequestMtk(MtkPkt pkt) {
        return new Request(this, pkt);
    }

    // cancel pushing custom clock dial data
    public Request<Boolean> customClockDialCancelPush() {
        // Sends CustomClockDialPkt command 5 without setting a payload. The command and payload of
        // the reply are never checked.
        return new Request<Boolean>(
                this,
                CustomClockDialPkt.newBuilder()
                        .setCommand(5)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // Any CustomClockDialPkt as the first response packet counts as success.
                        // An empty response, or a first packet of another class, yields null.
                        if (   !response.isEmpty()
                            && response.get(0) instanceof CustomClockDialPkt) {
                            dispatchDone(callback, device, conn, cmd, response, true);
                            return;
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // delete clock dial background
    public Request<Integer> customClockDialDeleteBackground() {
        // Command 3 carries the sub-request pair 0x00, 0x04. The matching reply is command 4,
        // whose payload repeats 0x04 in byte 1 and carries the status in byte 2.
        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(3)
                    .setPayload(new byte[]{0x00, 0x04})  // 0x03
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // Only the first packet of the response is examined. Later packets are
                        // ignored even if one of them would match.
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            // A reply that repeats command 3, the request's own command, is
                            // reported as unsupported rather than as a failure.
                            if (rsp.getCommand() == (byte)0x03) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x04) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    byte repType = bytes[0];
                                    int reqCommonId = bytes[1] & 0xFF;
                                    // Comparing reqCommonId with the sub-request that was sent
                                    // keeps a command-4 reply for another clock-dial operation
                                    // from being taken as this one. For example, payload 00 04 00
                                    // dispatches status 0, while 00 01 00 falls through to null.
                                    if (reqCommonId == 0x04 && bytes.length >= 3) {
                                        int status = bytes[2]&0xFF;
                                        dispatchDone(callback, device, conn, cmd, response, status);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // get clock dial background compat info
    public Request<CustomClockDial.BackgroundCompatInfo> customClockDialGetBackgroundCompatInfo() {
        // Uses sub-request 0x03 under command 1. A command-2 reply starts with a status byte and
        // the repeated sub-request, and the display fields follow them.
        return new Request<CustomClockDial.BackgroundCompatInfo>(
                this,
                CustomClockDialPkt.newBuilder()
                        .setCommand(1)
                        .setPayload(new byte[]{0x00, 0x03})  // 0x01
                ,
                null,
                new CallbackDispatcher<CustomClockDial.BackgroundCompatInfo>(this) {
                    @Override
                    void execute(Callback<CustomClockDial.BackgroundCompatInfo> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            // Command 1 is what was sent, so seeing it again means the device
                            // answered without handling the query, and the request is reported as
                            // unsupported.
                            if (rsp.getCommand() == (byte)0x01) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x02) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    int status = bytes[0]&0xFF;
                                    int reqCommonId = bytes[1] & 0xFF;
                                    // 13 is the minimum length this branch accepts before it reads
                                    // offsets 2 to 12. A shorter command-2 reply, or one for a
                                    // different sub-request, yields null.
                                    if (reqCommonId == 0x03 && bytes.length >= 13) {
                                        int lcdW = ByteReader.readUnsignedShort(bytes, 2);
                                        int lcdH = ByteReader.readUnsignedShort(bytes, 4);
                                        int lcdType = ByteReader.readUnsignedShort(bytes, 6);
                                        short lcdBackgroundCustomSupported = ByteReader.readShort(bytes, 8);
                                        long lcdBackgroundMaxSize = ByteReader.readLong(bytes, 9);

                                        CustomClockDial.BackgroundCompatInfo info = new CustomClockDial.BackgroundCompatInfo(
                                                lcdW, lcdH, lcdType,
                                                lcdBackgroundCustomSupported,
                                                lcdBackgroundMaxSize,
                                                status
                                        );

                                        dispatchDone(callback, device, conn, cmd, response, info);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // get clock dial compat info
    public Request<CustomClockDial.DialCompatInfo> customClockDialGetCompatInfo() {
        // Uses sub-request 0x02. Two reply shapes are decoded: command 2 has status and repeated
        // sub-request in front of the fields, and command 7 carries the same fields from offset 0
        // with no status, so its status is passed as null.
        return new Request<CustomClockDial.DialCompatInfo>(
                this,
                CustomClockDialPkt.newBuilder()
                        .setCommand(1)
                        .setPayload(new byte[]{0x00, 0x02})  // 0x01
                ,
                null,
                new CallbackDispatcher<CustomClockDial.DialCompatInfo>(this) {
                    @Override
                    void execute(Callback<CustomClockDial.DialCompatInfo> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x01) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x02) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    int status = bytes[0]&0xFF;
                                    int reqCommonId = bytes[1] & 0xFF;
                                    // 17 bytes are the two-byte header plus the 15-byte body that
                                    // the command-7 branch also requires, so both branches read a
                                    // body of the same size.
                                    if (reqCommonId == 0x02 && bytes.length >= 17) {
                                        int version = ByteReader.readInt(bytes, 2);
                                        int lcdW = ByteReader.readUnsignedShort(bytes, 6);
                                        int lcdH = ByteReader.readUnsignedShort(bytes, 8);
                                        int lcdType = ByteReader.readUnsignedShort(bytes, 10);
                                        short customSupported = ByteReader.readShort(bytes, 12);
                                        long maxSize = ByteReader.readLong(bytes, 13);
                                        // the raw info without status and request id
                                        int rawLen = bytes.length - 2;
                                        byte[] raw = new byte[rawLen];
                                        System.arraycopy(bytes, 2, raw, 0, rawLen);

                                        dispatchDone(callback, device, conn, cmd, response,
                                                new CustomClockDial.DialCompatInfo(version, lcdW, lcdH, lcdType,
                                                        customSupported, maxSize, raw, status));
                                        return;
                                    }
                                }
                            } else if (rsp.getCommand() == (byte)0x07) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 15) {
                                    int version = ByteReader.readInt(bytes, 0);
                                    int lcdW = ByteReader.readUnsignedShort(bytes, 4);
                                    int lcdH = ByteReader.readUnsignedShort(bytes, 6);
                                    int lcdType = ByteReader.readUnsignedShort(bytes, 8);
                                    short customSupported = ByteReader.readShort(bytes, 10);
                                    long maxSize = ByteReader.readLong(bytes, 11);

                                    dispatchDone(callback, device, conn, cmd, response,
                                            new CustomClockDial.DialCompatInfo(version, lcdW, lcdH, lcdType,
                                                    customSupported, maxSize, bytes, null));
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // get clock dial id list
    public Request<CustomClockDial.DialIdList> customClockDialGetDialIdList() {
        // Uses sub-request 0x01. The reply gives a count of system ids at byte 2 and a count of
        // user ids at byte 3, and the 4-byte ids follow from offset 5. Byte 4 is read but does not
        // affect the result.
        return new Request<CustomClockDial.DialIdList>(
                this,
                CustomClockDialPkt.newBuilder()
                        .setCommand(1)
                        .setPayload(new byte[]{0x00, 0x01})  // 0x01
                ,
                null,
                new CallbackDispatcher<CustomClockDial.DialIdList>(this) {
                    @Override
                    void execute(Callback<CustomClockDial.DialIdList> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x01) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x02) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    int status = bytes[0]&0xFF;
                                    int reqCommonId = bytes[1] & 0xFF;
                                    // At least five bytes are needed to read both counts and byte
                                    // 4. Whether the ids themselves fit is checked separately
                                    // below.
                                    if (reqCommonId == 0x01 && bytes.length >= 5) {
                                        int sysIdCount = bytes[2]&0xFF;
                                        int userIdCount = bytes[3]&0xFF;
                                        int reserved = bytes[4]&0xFF;
                                        int bytesBegin = 5;

                                        int length = bytes.length;
                                        // Rejects a payload that is too short for the announced
                                        // counts. For example, 2 system and 3 user ids need 5 + 20
                                        // = 25 bytes, so a 24-byte payload falls through to null.
                                        if (length - bytesBegin >= sysIdCount * 4 + userIdCount * 4) {
                                            int[] userIds = new int[userIdCount];
                                            int[] sysIds = new int[sysIdCount];
                                            int offset = bytesBegin;
                                            // User ids are read first from offset 5 and system ids
                                            // follow, the reverse of the order of the two count
                                            // bytes. With 2 system and 3 user ids, the user ids
                                            // sit at 5, 9 and 13 and the system ids at 17 and 21.
                                            for (int i = 0; i < userIdCount; i++, offset += 4) {
                                                userIds[i] = ByteReader.readInt(bytes, offset);
                                            }
                                            for (int i = 0; i < sysIdCount; i++, offset += 4) {
                                                sysIds[i] = ByteReader.readInt(bytes, offset);
                                            }

                                            CustomClockDial.DialIdList cdl = new CustomClockDial.DialIdList(userIds, sysIds, status);
                                            dispatchDone(callback, device, conn, cmd, response, cdl);
                                            return;
                                        }
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // get clock dial status
    public Request<CustomClockDial.Status> customClockDialGetStatus() {
        // Uses sub-request 0x00. Bytes 2 to 4 are flags where any nonzero value means true, and
        // the current user dial id is read from offset 5, so 9 bytes are required.
        return new Request<CustomClockDial.Status>(
                this,
                CustomClockDialPkt.newBuilder()
                        .setCommand(1)
                        .setPayload(new byte[]{0x00, 0x00})  // 0x01
                ,
                null,
                new CallbackDispatcher<CustomClockDial.Status>(this) {
                    @Override
                    void execute(Callback<CustomClockDial.Status> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x01) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x02) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    int status = bytes[0]&0xFF;
                                    int reqCommonId = bytes[1] & 0xFF;
                                    if (reqCommonId == 0x00 && bytes.length >= 9) {
                                        // A flag is true for any nonzero byte, not only for 1. For
                                        // example, 0x02 in byte 3 still marks installing as true.
                                        boolean actived     = bytes[2] != (byte)0x00;
                                        boolean installing  = bytes[3] != (byte)0x00;
                                        boolean pcDialing   = bytes[4] != (byte)0x00;
                                        int nowUserDialId   = ByteReader.readInt(bytes, 5);

                                        CustomClockDial.Status cds = new CustomClockDial.Status(actived, installing, pcDialing, nowUserDialId, status);
                                        dispatchDone(callback, device, conn, cmd, response, cds);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // push custom clock dial background
    public Request<Integer> customClockDialRequirePushBackground(
            long id,
            CustomClockDial.BackgroundCompatInfo compatInfo
    ) {
        // Delegates with x and y both 0. The four-argument overload then takes the LCD width and
        // height from compatInfo.
        return customClockDialRequirePushBackground(id, 0, 0, compatInfo);
    }

    // push custom clock dial data, like dial
    public Request<Integer> customClockDialRequirePushDial(int type, long id, String dialXml) {
        byte[] xml = null;
        if (!TextUtils.isEmpty(dialXml)) {
            try {
                // A newline is appended to the text before decoding, and any Throwable from
                // decoding is caught here.
                xml = Base64.decode(dialXml+"\n", Base64.URL_SAFE);
            } catch (Throwable e) {
                xml = null;
            }
        }
        return customClockDialRequirePushDial(type, id, xml);
    }

    /**
     * Sends SystemFlashPkt command 0xF1 with an empty payload. An echo of 0xF1 is reported as
     * unsupported, and a 0xF2 reply carries the status.
     */
    public Request<Boolean> eraseFlashBeforeDFU() {
        return new Request<Boolean>(
                this,
                SystemFlashPkt.newBuilder()
                        .setCommand(0xF1)
                        .setPayload(new byte[]{})
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty() && response.get(0) instanceof SystemFlashPkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 0xF2) {
                                byte[] date = rsp.getPayload();
                                // Success requires a first byte of 0. An empty 0xF2 payload
                                // therefore gives false, not null.
                                boolean status = date.length > 0 && date[0] == (byte)0x0;
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            } else if (rsp.getCommand() == 0xF1) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Unlike most requests here, the only dispatcher is in the third slot and the fourth is null.
     * Every DevicePkt 0xD4 progress packet is therefore reported with dispatchReceive as it
     * arrives, instead of being reported once as a final result.
     */
    public Request<Integer> eraseFlashDataOrChipFirmware(int flashDataCategory) {
        return new Request<Integer>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xD4)
                        .setPayload(new byte[]{
                                (byte)flashDataCategory
                        })
                ,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (pkt instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) pkt;
                            if (rsp.getCommand() == 0xD4) {
                                byte[] date = rsp.getPayload();
                                // The payload holds the category, a status byte and a percent. A
                                // reply for the requested category reports the percent. A reply
                                // for another category cancels the command, sends one null receive
                                // and then a failure.
                                if (date.length >= 3) {
                                    int _flashDataCategory = date[0]&0xFF;
                                    boolean status = date[1] != 0;
                                    int percent = date[2]&0xFF;
                                    if (flashDataCategory == _flashDataCategory) {
                                        // a failure is reported as the complement of the percent
                                        if (!status) percent = ~percent;
                                        // For status 0 and percent 40, ~40 is -41, so callers see
                                        // a negative value. A successful 40 stays 40, and a
                                        // failure at 0 percent becomes -1.
                                        dispatchReceive(callback, device, conn, cmd, response, pkt, percent);
                                    } else {
                                        // cancel is called before either dispatch, so the command
                                        // is already cancelled when the receive and failure
                                        // callbacks run.
                                        cmd.cancel();
                                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                                        dispatchFailure(callback, device, conn, cmd, new Exception("the response flashDataCategory not equal to request"));
                                    }
                                } else {
                                    // A 0xD4 reply shorter than 3 bytes is reported as
                                    // unsupported, and the method returns without a receive call
                                    // for that packet.
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                }
                                return;
                            }
                        }

                        // Packets of another class or command still produce a receive call with
                        // null, so the callback sees every arriving packet.
                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                    }
                },
                null
        );
    }

    // stop image camera
    public Request<Boolean> exitImageCamera() {
        // Sends CameraPkt 0x46 with an empty payload. The device acknowledges with the same
        // command, and nothing here is treated as unsupported.
        return new Request<Boolean>(
                this,
                CameraPkt.newBuilder()
                        .setCommand((byte) 0x46)
                        .setPayload(new byte[]{})
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty() && response.get(0) instanceof CameraPkt) {
                            FunDoPkt rsp = (CameraPkt) response.get(0);
                            if (rsp.getCommand() == (byte) 0x46) {
                                byte[] date = rsp.getPayload();
                                // An empty payload counts as success, as does a first byte of 1.
                                // Any other first byte yields false.
                                boolean status = (date.length <= 0 || date[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // stop image camera (new command)
    public Request<Boolean> exitImageCameraNew() {
        // Uses the same decoding as exitImageCamera, but with command 0x48 for both the request
        // and the reply.
        return new Request<Boolean>(
                this,
                CameraPkt.newBuilder()
                        .setCommand((byte) 0x48)
                        .setPayload(new byte[]{})
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty() && response.get(0) instanceof CameraPkt) {
                            FunDoPkt rsp = (CameraPkt) response.get(0);
                            if (rsp.getCommand() == (byte) 0x48) {
                                byte[] date = rsp.getPayload();
                                boolean status = (date.length <= 0 || date[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // factory reset
    public Request<Boolean> factoryReset() {
        // Sends DevicePkt 0xCC with no payload. A DevicePkt reply with command 0xCC yields true
        // whatever its payload holds, and this method has no unsupported case.
        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xCC)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xCC) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends FindDevicePkt 0x50 with the payload explicitly null. A 0x50 reply of that class yields
     * true, and anything else yields null.
     */
    public Request<Boolean> findDevice() {
        return new Request<Boolean>(
                this,
                FindDevicePkt.newBuilder()
                    .setCommand((byte) 0x50)
                    .setPayload((byte[]) null)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty()
                                && response.get(0) instanceof FindDevicePkt) {
                            FunDoPkt rsp = (FindDevicePkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x50) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The alarm clock format is chosen from the version reported by the manager that funDo
     * returns. The command sent therefore depends on what that manager holds at call time.
     */
    public Request<AlarmClock[]> getAlarmClock() {
        return getAlarmClock(funDo.getKCTBluetoothManager().getAlarmClockVersion());
    }

    /**
     * Sends SettingsPkt 0x2D. An empty reply payload means unsupported. A payload of six or more
     * bytes is formatted from its first six bytes, and a shorter non-empty one is dispatched with
     * the initial value of bluetoothAddress.
     */
    public Request<String> getBluetoothAddress() {
        return new Request<String>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(0x2D)
                ,
                null,
                new CallbackDispatcher<String>(this) {
                    @Override
                    public void execute(Callback<String> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty()
                                && response.get(0) instanceof SettingsPkt) {
                            SettingsPkt rsp = (SettingsPkt) response.get(0);
                            // 45 is 0x2D, so the reply repeats the request command. Here that echo
                            // carries the result instead of signalling unsupported.
                            if (rsp.getCommand() == 45) {
                                byte[] data = rsp.getPayload();
                                if (data.length == 0) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }

                                String bluetoothAddress = "";
                                if (data.length >= 6) {
                                    bluetoothAddress = String.format(Locale.ENGLISH, "",
                                            data[0],
                                            data[1],
                                            data[2],
                                            data[3],
                                            data[4],
                                            data[5]);
                                }
                                dispatchDone(callback, device, conn, cmd, response, bluetoothAddress);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends FunDoPktType18 0x08. An echo of 0x08 is unsupported, and a 0x09 reply of at least 6
     * bytes is decoded in the order that setBodyTemperatureMonitoring writes: enable, begin hour
     * and minute, end hour and minute, and interval.
     */
    public Request<BodyTemperatureMonitoring> getBodyTemperatureMonitoring() {
        return new Request<BodyTemperatureMonitoring>(
                this,
                FunDoPktType18.newBuilder()
                        .setCommand((byte) 0x08)
                ,
                null,
                new CallbackDispatcher<BodyTemperatureMonitoring>(this) {
                    @Override
                    void execute(Callback<BodyTemperatureMonitoring> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof FunDoPktType18) {
                            FunDoPkt rsp = (FunDoPktType18) response.get(0);
                            if (rsp.getCommand() == (byte)0x08) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            // A 0x09 reply shorter than 6 bytes is not rejected as unsupported. It
                            // falls through to a null result.
                            if (rsp.getCommand() == (byte)0x09) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 6) {
                                    boolean enable = bytes[0] != 0;
                                    int beginHour = bytes[1] & 0xff;
                                    int beginMinute = bytes[2] & 0xff;
                                    int endHour = bytes[3] & 0xff;
                                    int endMinute = bytes[4] & 0xff;
                                    int interval = bytes[5] & 0xff;

                                    dispatchDone(callback, device, conn, cmd, response, new BodyTemperatureMonitoring(enable, beginHour, beginMinute, endHour, endMinute, interval));
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // get the DFU way
    public Request<Integer> getDFUWay() {
        // Sends DfuPkt 0x1E, and the reply is checked against 30, the same value in decimal.
        return new Request<Integer>(
                this,
                DfuPkt.newBuilder()
                    .setCommand(0x1E)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    public void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof DfuPkt) {
                            FunDoPkt rsp = (DfuPkt) response.get(0);
                            if (rsp.getCommand() == 30) {
                                byte[] data = rsp.getPayload();
                                if (data.length == 0) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }

                                // The first byte, read as unsigned, is the whole result. For
                                // example, 0xFF yields 255 rather than -1, and any further bytes
                                // are ignored.
                                dispatchDone(callback, device, conn, cmd, response, data[0]&0xFF);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends DfuPkt 0x14 (20). The reply is 21, and an echo of 20 is unsupported. Six bytes are
     * required, and the later fields are optional and stay null when the payload ends before them.
     */
    public Request<FirmwareCompatInfo> getFirmwareCompatInfo() {
        return new Request<FirmwareCompatInfo>(
                this,
                DfuPkt.newBuilder()
                    .setCommand(0x14)
                ,
                null,
                new CallbackDispatcher<FirmwareCompatInfo>(this) {
                    @Override
                    void execute(Callback<FirmwareCompatInfo> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty()
                                && response.get(0) instanceof DfuPkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 21) {
                                byte[] data = rsp.getPayload();
                                if (data.length >= 6) {
                                    // Byte 0 is skipped. The chip id is the unsigned short at 1,
                                    // and the three version parts follow at 3, 4 and 5.
                                    int reqChipId = ByteReader.readUnsignedShort(data, 1);
                                    int currentLongVer = data[3] & 0xFF;
                                    int currentMidVer = data[4] & 0xFF;
                                    int currentShortVer = data[5] & 0xFF;
                                    Boolean isUSDEnabled = null;
                                    Integer hardwareComId = null;
                                    Integer hardwareSpecialId = null;
                                    // Optional tails are added by length. 7 bytes add the flag at
                                    // 6, which is true only for exactly 1. 9 bytes add the
                                    // unsigned short at 7, and 10 bytes add byte 9. An 8-byte
                                    // payload therefore gets the flag but not the id at 7.
                                    if (data.length >= 7) {
                                        isUSDEnabled = (data[6] & 0xFF) == 1;
                                    }
                                    if (data.length >= 9) {
                                        hardwareComId = ByteReader.readUnsignedShort(data, 7);
                                    }
                                    if (data.length >= 10) {
                                        hardwareSpecialId = data[9] & 0xFF;
                                    }
                                    dispatchDone(callback, device, conn, cmd, response,
                                            new FirmwareCompatInfo(
                                            reqChipId,
                                            currentLongVer,
                                            currentMidVer,
                                            currentShortVer,
                                            isUSDEnabled,
                                            hardwareComId,
                                            hardwareSpecialId)
                                    );
                                    return;
                                }
                            } else if (rsp.getCommand() == 20) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends DfuPkt 0x12 (18), and the reply is 19. An echo of 18 is unsupported, and a 19 reply
     * shorter than 7 bytes yields null.
     */
    public Request<FirmwareInfo> getFirmwareInfo() {
        return new Request<FirmwareInfo>(
                this,
                DfuPkt.newBuilder()
                    .setCommand(0x12)
                ,
                null,
                new CallbackDispatcher<FirmwareInfo>(this) {
                    @Override
                    void execute(Callback<FirmwareInfo> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof DfuPkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 19) {
                                byte[] data = rsp.getPayload();
                                // Payloads of 11 or more bytes add a version string built from
                                // bytes 7 to 10. The shared first fields are the version, byte 3
                                // and the 24-bit value at 4.
                                if (data.length >= 11) {
                                    dispatchDone(callback, device, conn, cmd, response,
                                            new FirmwareInfo(
                                            ByteReader.readVersion(data),
                                            data[3]&0xFF,
                                            ByteReader.readUInt24(data, 4),
                                            (data[7]&0xFF)+"."+(data[8]&0xFF)+"."+(data[9]&0xFF)+(data[10]&0xFF))
                                    );
                                    return;
                                }

                                // 7 to 10 bytes give the same first three fields with a null
                                // string in place of the version text.
                                if (data.length >= 7) {
                                    dispatchDone(callback, device, conn, cmd, response,
                                            new FirmwareInfo(ByteReader.readVersion(data), data[3]&0xFF, ByteReader.readUInt24(data, 4), null)
                                    );
                                    return;
                                }
                            } else if(rsp.getCommand() == 18) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends FlashPktBuilder command 5 with the category as one byte. A command-6 reply of at least
     * 5 bytes whose first byte matches that category gives the int read at offset 1. An echo of 5
     * is unsupported.
     */
    public Request<Integer> getFlashDataVersion(final int flashDataCategory) {
        return new Request<Integer>(
                this,
                FlashPktBuilder.newBuilder()
                        .setCommand(5) // flash data version
                        .setPayload(new byte[] {
                                (byte) (flashDataCategory)
                        })
                ,
                null,
                new CallbackDispatcher<Integer>(this) {    // returns the data version
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof FlashPktBuilder) {
                            FunDoPkt rsp = (FlashPktBuilder) response.get(0);
                            if (rsp.getCommand() == 6) {   // data version
                                byte[] date = rsp.getPayload();
                                if (date.length >= 5) {
                                    int _flashDataCategory = date[0]&0xFF;
                                    int version = ByteReader.readInt(date, 1);
                                    // The reply byte is read unsigned and compared with the int
                                    // argument, so only categories 0 to 255 can ever match. For
                                    // example, 300 is sent as 44 and the reply's 44 does not equal
                                    // 300. A mismatch yields null rather than a failure.
                                    if (flashDataCategory == _flashDataCategory) {
                                        dispatchDone(callback, device, conn, cmd, response, version);
                                        return;
                                    }
                                }
                            } else if (rsp.getCommand() == 5) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Returns the FunDo given at construction. Other methods read its bluetooth manager for the
     * alarm clock version and the supported packet length.
     */
    @NonNull
    public FunDo getFunDo() {
        return funDo;
    }

    /**
     * Sends SettingsPkt 0x4B with the type as one byte. An echo of 0x4B is unsupported, and a 0x4C
     * reply gives an address built from its first six bytes.
     */
    public Request<String> getHFPBluetoothAddress(int type) {
        return new Request<String>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(0x4B)
                        .setPayload(new byte[]{(byte)type})
                ,
                null,
                new CallbackDispatcher<String>(this) {
                    @Override
                    void execute(Callback<String> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty()
                                && response.get(0) instanceof SettingsPkt) {
                            SettingsPkt rsp = (SettingsPkt) response.get(0);
                            int cmdId = rsp.getCommand();
                            // Unlike getBluetoothAddress, an empty 0x4C payload is not
                            // unsupported. It and any payload under six bytes dispatch the initial
                            // value of bluetoothAddress.
                            if (cmdId == 0x4B) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (cmdId == 0x4C) {
                                byte[] data = rsp.getPayload();

                                String bluetoothAddress = "";
                                if (data.length >= 6) {
                                    bluetoothAddress = String.format(Locale.ENGLISH, "",
                                            data[0],
                                            data[1],
                                            data[2],
                                            data[3],
                                            data[4],
                                            data[5]);
                                }

                                dispatchDone(callback, device, conn, cmd, response, bluetoothAddress);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends SettingsPkt 0x2E with a null payload. An echo of 0x2E is unsupported, and a 0x2F reply
     * is decoded as a run of sections at fixed offsets. Each section is built only when the
     * payload reaches its end, so a short payload gives a BraceletSettings whose missing trailing
     * sections are null.
     */
    public Request<BraceletSettings> getSettings() {
        return new Request<BraceletSettings>(
                this,
                SettingsPkt.newBuilder()
                    .setCommand(0x2E)
                    .setPayload((byte[]) null)
                ,
                null,
                new CallbackDispatcher<BraceletSettings>(this) {
                    @Override
                    void execute(Callback<BraceletSettings> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof SettingsPkt) {
                            SettingsPkt rsp = (SettingsPkt) response.get(0);
                            int cmdId = rsp.getCommand();
                            if (cmdId == 0x2E) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (cmdId == 0x2F) {
                                byte[] data = rsp.getPayload();

                                AlarmClock[] clocks = null;  // 5 alarm clocks
                                // Each of the five alarms is five bytes, in the v0 order that
                                // setAlarmClock writes: hour, minute, repeat, type and enable. Any
                                // nonzero enable byte means enabled.
                                if (data.length >= 5*5) {
                                    clocks = new AlarmClock[5];
                                    clocks[0] = new AlarmClock(data[0]&0xFF, data[1]&0xFF, data[2]&0xFF, data[3]&0xFF, (data[4]&0xFF)!=0);
                                    clocks[1] = new AlarmClock(data[5]&0xFF, data[6]&0xFF, data[7]&0xFF, data[8]&0xFF, (data[9]&0xFF)!=0);
                                    clocks[2] = new AlarmClock(data[10]&0xFF, data[11]&0xFF, data[12]&0xFF, data[13]&0xFF, (data[14]&0xFF)!=0);
                                    clocks[3] = new AlarmClock(data[15]&0xFF, data[16]&0xFF, data[17]&0xFF, data[18]&0xFF, (data[19]&0xFF)!=0);
                                    clocks[4] = new AlarmClock(data[20]&0xFF, data[21]&0xFF, data[22]&0xFF, data[23]&0xFF, (data[24]&0xFF)!=0);
                                }

                                BraceletSettings.Sedentary sedentary = null;
                                // The sedentary section takes bytes 25 to 32: four single bytes,
                                // then two big-endian shorts. For example, 0x01 and 0x2C at bytes
                                // 29 and 30 give 300.
                                if (data.length >= 5*5+8) {
                                    sedentary = new BraceletSettings.Sedentary(
                                            data[25]&0xFF, data[26]&0xFF, data[27]&0xFF, data[28]&0xFF, (data[29]&0xFF)<<8|data[30]&0xFF, (data[31]&0xFF)<<8|data[32]&0xFF);
                                }

                                BraceletSettings.UserInfo userInfo = null;
                                // The user info section takes bytes 33 to 40 and ends with a goal
                                // made of a 24-bit big-endian value at 37 to 39 and one byte at
                                // 40. For example, 0x00, 0x27, 0x10 give 10000.
                                if (data.length >= 5*5+8+8) {
                                    userInfo = new BraceletSettings.UserInfo(
                                            data[33]&0xFF, data[34]&0xFF, data[35]&0xFF, data[36]&0xFF,
                                            new BraceletSettings.Goal((data[37]&0xFF)<<16|(data[38]&0xFF)<<8|data[39]&0xFF, data[40]&0xFF));
                                }

                                Integer lang = null;
                                // Each threshold adds its section's size to the previous one.
                                // Language is byte 41, so 42 bytes are needed. Do-not-disturb
                                // takes 42 to 46, heart rate monitoring 47 to 52, and system
                                // settings 53 to 56.
                                if (data.length >= 5*5+8+8+1) {
                                    lang = data[41]&0xFF;
                                }

                                BraceletSettings.DoNotDisturb dnd = null;
                                if (data.length >= 5*5+8+8+1+5) {
                                    dnd = new BraceletSettings.DoNotDisturb(data[42]&0xFF, data[43]&0xFF, data[44]&0xFF, data[45]&0xFF, data[46]&0xFF);
                                }

                                BraceletSettings.HeartRateMonitoring hrm = null;
                                if (data.length >= 5*5+8+8+1+5+6) {
                                    hrm = new BraceletSettings.HeartRateMonitoring(data[47]&0xFF, data[48]&0xFF, data[49]&0xFF, data[50]&0xFF, data[51]&0xFF, data[52]&0xFF);
                                }

                                BraceletSettings.SystemSettings systemSettings = null;
                                if (data.length >= 5*5+8+8+1+5+6+4) {
                                    systemSettings = new BraceletSettings.SystemSettings(data[53]&0xFF, data[54]&0xFF, data[55]&0xFF, data[56]&0xFF);
                                }

                                BraceletSettings.DrinkWaterRemind drinkWaterRemind = null;
                                // The drink water reminder spans 57 to 64 and ends with a
                                // big-endian short. The 15-second heart rate value at 65 and 66 is
                                // read the same way.
                                if (data.length >= 5*5+8+8+1+5+6+4+8) {
                                    drinkWaterRemind = new BraceletSettings.DrinkWaterRemind(
                                            data[57]&0xFF, data[58]&0xFF, data[59]&0xFF, data[60]&0xFF, data[61]&0xFF,
                                            data[62]&0xFF, (data[63]&0xFF)<<8|data[64]&0xFF);
                                }

                                Integer anonymousHeartRateEvery15Seconds = null;
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2) {
                                    anonymousHeartRateEvery15Seconds = (data[65]&0xFF)<<8|data[66]&0xFF;
                                }

                                BraceletSettings.Goal sportGoal = null;
                                // The sport goal at 67 to 70 uses the same layout as the user
                                // goal: 24 bits big-endian plus one byte.
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2+4) {
                                    sportGoal = new BraceletSettings.Goal((data[67]&0xFF)<<16|(data[68]&0xFF)<<8|data[69]&0xFF, data[70]&0xFF);
                                }

                                BraceletSettings.RaiseToWake raiseToWake = null;
                                // Raise-to-wake takes 71 to 73, the sleep reminder 74, sleep
                                // settings 75 to 80 and night mode 81 to 85. A payload therefore
                                // needs 86 bytes for every section to be present.
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2+4+3) {
                                    raiseToWake = new BraceletSettings.RaiseToWake(data[71]&0xFF, data[72]&0xFF, data[73]&0xFF);
                                }

                                Integer sleepReminderEvery =  null;
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2+4+3+1) {
                                    sleepReminderEvery = data[74]&0xFF;
                                }

                                BraceletSettings.SleepSettings sleepSettings = null;
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2+4+3+1+6) {
                                    sleepSettings = new BraceletSettings.SleepSettings(data[75]&0xFF, data[76]&0xFF, data[77]&0xFF, data[78]&0xFF, data[79]&0xFF, data[80]&0xFF);
                                }

                                BraceletSettings.NightMode nightMode = null;
                                if (data.length >= 5*5+8+8+1+5+6+4+8+2+4+3+1+6+5) {
                                    nightMode = new BraceletSettings.NightMode(data[81]&0xFF, data[82]&0xFF, data[83]&0xFF, data[84]&0xFF, data[85]&0xFF);
                                }

                                // A 0x2F reply always reaches this point, even with an empty
                                // payload. An empty payload gives a BraceletSettings in which
                                // every section is null.
                                dispatchDone(callback, device, conn, cmd, response,
                                        new BraceletSettings(
                                            clocks,
                                            sedentary,
                                            userInfo,
                                            lang,
                                            dnd,
                                            hrm,
                                            systemSettings,
                                            drinkWaterRemind,
                                            anonymousHeartRateEvery15Seconds,
                                            sportGoal,
                                            raiseToWake,
                                            sleepReminderEvery,
                                            sleepSettings,
                                            nightMode
                                ));
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends NotificationPkt 0x60 whose payload is the type byte followed by the message as
     * UTF-16LE bytes from ParseUtils.
     */
    public Request<Boolean> pushNotificationMessage(
            int type,
            @NonNull String message
    ) {
        // The message is not truncated here. Its whole encoded length goes into the payload, one
        // byte after the type.
        byte[] msg = ParseUtils.toUtf16LeBytes(message);
        byte[] data = new byte[1 + msg.length];
        data[0] = (byte) type;
        System.arraycopy(msg, 0, data, 1, msg.length);

        return new Request<Boolean>(
                this,
                NotificationPkt.newBuilder()
                        .setCommand((byte) 0x60)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // The response is never inspected, so this request always reports true,
                        // whether or not any reply arrived.
                        dispatchDone(callback, device, conn, cmd, response, true);
                    }
                }
        );
    }

    /**
     * @deprecated  use {@link #pushWeather(String, Integer, int[], int[], int[], int[], int[], int)}
     */
    @Deprecated
    public Request<Boolean> pushWeather(int[] currentTemper, int[] perNextTemper, int[] todayWeatherCond, @Nullable Integer todayAqi, @Nullable String city) {
        // Only the first count days are sent, where count is the length of the shorter temperature
        // array. The condition array may be shorter or null, and its missing days are sent as 0.
        int count = Math.min(currentTemper.length, perNextTemper.length);
        FunDoPkt.Builder builder;
        // Without a city, command 0x30 carries 3 bytes per day, or 4 when an AQI is given. With a
        // city, command 0x37 carries a time header, the city text and 4 bytes per day.
        if (city == null) {
            int weatherLen = count * 3;
            byte[] weather = new byte[todayAqi != null ? weatherLen + count : weatherLen];
            // Each day takes 3 bytes, 4 with the AQI.
            for (int i = 0; i < count; i++) {
                // The stride follows the buffer size chosen above. For example, 3 days with an AQI
                // give 12 bytes at offsets 0, 4 and 8, and without one 9 bytes at 0, 3 and 6.
                int o = i * (todayAqi != null ? 4 : 3);
                weather[o] = (byte) currentTemper[i];
                weather[o + 1] = (byte) perNextTemper[i];
                if (todayWeatherCond != null && todayWeatherCond.length > i)
                    weather[o + 2] = (byte) todayWeatherCond[i];
                else
                    weather[o + 2] = 0;
                if (todayAqi != null) {
                    weather[o + 3] = todayAqi.byteValue();
                }
            }

            builder = FunDoPktType3.newBuilder()
                    .setCommand((byte) 0x30)
                    .setPayload(weather);
        } else {
            // The city format always uses four bytes per day. Byte 3 is never left unset: it holds
            // the AQI or a derived temperature.
            int weatherLen = count * 4;
            byte[] weather = new byte[weatherLen];
            // Each day takes 4 bytes.
            for (int i = 0; i < count; i++) {
                int o = i * 4;
                int current = currentTemper[i];
                weather[o] = (byte) current;
                int nextTemper = perNextTemper[i];
                weather[o + 1] = (byte) nextTemper;
                if (todayWeatherCond != null && todayWeatherCond.length > i)
                    weather[o + 2] = (byte) todayWeatherCond[i];
                else
                    weather[o + 2] = 0;
                // When there is no AQI, the average uses integer division, which truncates toward
                // zero. For example, 25 and 18 give 21, and -3 and 0 give -1.
                if (todayAqi != null) {
                    weather[o + 3] = todayAqi.byteValue();
                } else {
                    // no aqi: send the average temperature instead
                    weather[o + 3] = (byte) ((current + nextTemper) / 2);
                }
            }

            byte[] strData = ParseUtils.toUtf16LeBytes(city);
            int strLen = strData.length;
            // The city text gets the room the weather bytes leave from 172. For example, 3 days
            // use 12 bytes and leave 160. The mask keeps a cut length even, so a UTF-16 code unit
            // is never split.
            int strLenMax = 172 - weatherLen;
            if (strLen > strLenMax) {
                strLen = strLenMax & ~1;
            }
            // The weather bytes start right after the 5-byte header and the text. For example, a
            // 20-byte city puts the first day at offset 25.
            int weatherOffset = strLen + 5;
            byte[] data = new byte[weatherOffset + weatherLen];

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // The header holds the year modulo 100, month 1 to 12, day of month, hour of day, and
            // then at byte 4 the byte length of the city text.
            data[0] = (byte)(year % 100);
            data[1] = (byte)month;
            data[2] = (byte)day;
            data[3] = (byte)hour;
            data[4] = (byte)strLen;

            System.arraycopy(strData, 0, data, 5, strLen);
            System.arraycopy(weather, 0, data, weatherOffset, weatherLen);

            builder = FunDoPktType3.newBuilder()
                    .setCommand((byte) 0x37)
                    .setPayload(data);
        }

        // As with pushNotificationMessage, the result is true whatever the device returns.
        return new Request<Boolean>(
                this,
                builder,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        dispatchDone(callback, device, conn, cmd, response, true);
                    }
                }
        );
    }

    /**
     * Mirrors eraseFlashDataOrChipFirmware with command 0xD5. It uses the same progress payload,
     * the same complement on failure, and the same cancel-then-fail path when the category
     * differs.
     */
    public Request<Integer> rebuildFlashDataOrChipFirmware(int flashDataCategory) {
        return new Request<Integer>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xD5)
                        .setPayload(new byte[]{
                                (byte)flashDataCategory
                        })
                ,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (pkt instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) pkt;
                            if (rsp.getCommand() == 0xD5) {
                                byte[] date = rsp.getPayload();
                                if (date.length >= 3) {
                                    int _flashDataCategory = date[0]&0xFF;
                                    boolean status = date[1] != 0;
                                    int percent = date[2]&0xFF;
                                    if (flashDataCategory == _flashDataCategory) {
                                        // a failure is reported as the complement of the percent
                                        if (!status) percent = ~percent;
                                        dispatchReceive(callback, device, conn, cmd, response, pkt, percent);
                                    } else {
                                        cmd.cancel();
                                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                                        dispatchFailure(callback, device, conn, cmd, new Exception("the response flashDataCategory not equal to request"));
                                    }
                                } else {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                }
                                return;
                            }
                        }

                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                    }
                },
                null
        );
    }

    /**
     * The payload is built by FlashPktBuilder.requireWrite. A command-2 reply needs 6 bytes and a
     * first byte equal to the requested category, and its later fields are optional by length. An
     * echo of command 1 is unsupported, and a category mismatch yields null.
     */
    public Request<FlashData.RequireWriteResponse> requireWriteFlashData(
            final int flashDataCategory,
            final int flashDataSubCategory,
            final Long flashData_id,
            final Integer UI_Theme_type,
            final Integer UI_index,
            final Long maxAgo,
            final Long maxAfter
    ) {
        return new Request<FlashData.RequireWriteResponse>(
                this,
                FlashPktBuilder.requireWrite(
                        flashDataCategory,
                        flashDataSubCategory,
                        flashData_id, UI_Theme_type, UI_index, maxAgo, maxAfter)
                ,
                null,
                new CallbackDispatcher<FlashData.RequireWriteResponse>(this) {
                    @Override
                    void execute(Callback<FlashData.RequireWriteResponse> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof FlashPktBuilder) {
                            FunDoPkt rsp = (FlashPktBuilder) response.get(0);
                            if (rsp.getCommand() == 2) {
                                byte[] date = rsp.getPayload();
                                if (date.length >= 6) {
                                    int _flashDataCategory = date[0]&0xFF;
                                    if (flashDataCategory == _flashDataCategory) {
                                        // Offsets: the sub-category int is at 1, the status byte
                                        // at 5 (true only for 1), a value at 6 when 10 bytes are
                                        // present, the theme byte at 10, a 24-bit length at 11 to
                                        // 13, and the chip write seat at 14.
                                        int _flashDataSubCategory = ByteReader.readInt(date, 1);
                                        boolean status = date[5] == 1;
                                        // Each optional field is null when the payload ends before
                                        // it. For example, an 11-byte reply fills the value at 6
                                        // and the theme, but leaves the length and the write seat
                                        // null.
                                        Long _id = date.length >= 10 ? ByteReader.readLong(date, 6) : null;
                                        Integer _data_UI_Theme_type = date.length >= 11 ? date[10]&0xFF : null;
                                        Integer _dataLen = date.length >= 14 ? ByteReader.readUInt24(date, 11) : null;
                                        Integer chipWriteSeat = date.length >= 15 ? date[14]&0xFF : null;
                                        dispatchDone(callback, device, conn, cmd, response,
                                                new FlashData.RequireWriteResponse(
                                                _flashDataCategory,
                                                _flashDataSubCategory,
                                                status,
                                                _id,
                                                _data_UI_Theme_type,
                                                _dataLen,
                                                chipWriteSeat
                                        ));
                                        return;
                                    }
                                }
                            } else if (rsp.getCommand() == 1) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends DevicePkt 0xC7 with no payload. A DevicePkt reply with 0xC7 yields true regardless of
     * its payload, and this method has no unsupported case.
     */
    public Request<Boolean> reset() {
        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xC7)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xC7) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends a notification.
     * isWhiteList selects the format carrying label, name, message, a sequence number and messageId;
     * otherwise onOff selects the UTF-8 format, and else the basic format limited by packetLength is used.
     */
    public Request<Boolean> sendNotification(boolean isWhiteList, boolean onOff, int packetLength,
                                    long messageId, @Nullable Integer appType, String label,
                                    String name, String message) {
        // A missing appType is looked up from the label. A result of -1, whether from the lookup
        // or from the caller, is replaced by 0xA before any byte is written.
        if (appType == null) {
            appType = AppTypeMap.getType(label);
        }
        if (appType.intValue() == -1) {
            appType = 0xA;
        }
        // Null strings become empty, so every branch below can encode them without null checks.
        if (label == null) label = "";
        if (name == null) name = "";
        if (message == null) message = "";
        FunDoPkt.Builder builder;
        if (isWhiteList) {
            // Whitelist layout: app type, label length, label, a 4-byte sequence, a 2-byte name
            // length, name, a 2-byte message length, message, and messageId in the last 8 bytes.
            // The label is truncated to 0xFF bytes and the name and message to 0xFFFF, so each
            // length fits its field.
            byte[] labelBytes = ParseUtils.encodeTruncated(label, Charset.defaultCharset(), 0xFF);
            byte[] nameBytes = ParseUtils.encodeTruncated(name, Charset.defaultCharset(), 0xFFFF);
            byte[] messageBytes = ParseUtils.encodeTruncated(message, Charset.defaultCharset(), 0xFFFF);
            byte[] data = new byte[labelBytes.length+2+4+2+nameBytes.length+2+messageBytes.length+8];
            data[0] = appType.byteValue();
            data[1] = (byte) labelBytes.length;
            System.arraycopy(labelBytes, 0, data, 2, labelBytes.length);
            int offset = labelBytes.length + 2;
            // The shared counter advances each time a whitelist notification is built by any
            // RequestBuilder, including builds whose Request is never sent.
            ByteReader.writeUInt32(data, offset, (long) sequence.getAndIncrement());
            offset += 4;
            ByteReader.writeUnsignedShort(data, offset, nameBytes.length);
            offset += 2;
            System.arraycopy(nameBytes, 0, data, offset, nameBytes.length);
            offset += nameBytes.length;
            ByteReader.writeUnsignedShort(data, offset, messageBytes.length);
            offset += 2;
            System.arraycopy(messageBytes, 0, data, offset, messageBytes.length);
            // The final 8 bytes of data are reserved for messageId, which is written right after
            // the message.
            ByteReader.writeLong(data, offset + messageBytes.length, messageId);

            builder = NotificationPkt.newBuilder()
                    .setCommand((byte) 0x60)
                    .setPayload(data);
        } else if (onOff) {
            // UTF-8 layout: app type, label, a zero byte, name, a zero byte, message. The zero
            // separators are array slots that are never written. The message budget keeps the
            // whole payload, type byte included, within 1024 bytes.
            Charset charset = ParseUtils.UTF8_CHARSET;
            byte[] util8Label = label.getBytes(charset);
            // A name longer than 100 characters is cut with substring at 99 characters before it
            // is encoded.
            byte[] util8Name = (name.length() > 100 ? name.substring(0, 99) + "" : name).getBytes(charset);
            // The budget is 1023 minus the label, the name and two separators. With a 10-byte
            // label and a 20-byte name, that leaves 991 bytes of message and a payload of exactly
            // 1024.
            byte[] util8Context = ParseUtils.encodeTruncated(message, charset, 1023 - util8Label.length-1-util8Name.length-1);

            byte[] data = new byte[util8Label.length+1+1+util8Name.length+1+util8Context.length];
            data[0] = appType.byteValue();

            System.arraycopy(util8Label, 0, data, 1, util8Label.length);
            System.arraycopy(util8Name, 0, data, util8Label.length + 1 + 1, util8Name.length);
            System.arraycopy(util8Context, 0, data, util8Label.length + 1 + 1 + util8Name.length + 1, util8Context.length);

            builder = NotificationPkt.newBuilder()
                    .setCommand((byte) 0x67)
                    .setPayload(data);
        } else {
            // Basic layout: app type, then the UTF-16LE text of the name, a colon and the message,
            // or just the message when the name is empty.
            String content = (!TextUtils.isEmpty(name) ? name + ": " : "") + message;
            // Turns the packet size into a character count. 14 bytes are subtracted and two bytes
            // go to each character, so packetLength 180 gives (180 - 14) / 2 = 83. Longer content
            // is cut by substring at 82 characters.
            int maxLen = (packetLength - 13 - 1) / 2;
            byte[] text = ParseUtils.toUtf16LeBytes(content.length() > maxLen ? content.substring(0, maxLen - 1) + "" : content);
            byte[] data = new byte[text.length + 1];
            data[0] = appType.byteValue();
            System.arraycopy(text, 0, data, 1, text.length);

            builder = NotificationPkt.newBuilder()
                    .setCommand((byte) 0x60)
                    .setPayload(data);
        }

        return new Request<Boolean>(
                this,
                builder,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    // All three formats are acknowledged the same way. Success is recognised only
                    // from a SettingsPkt with command 0x25, and any other reply yields null.
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x25) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    // set up to five alarm clocks
    public Request<Boolean> setAlarmClock(AlarmClock... alarms) {
        // Uses the manager's current alarm clock version, as getAlarmClock() does, so reads and
        // writes choose the same format.
        return setAlarmClock(funDo.getKCTBluetoothManager().getAlarmClockVersion(), alarms);
    }

    /**
     * The dates are converted through Calendar in the default time zone. Only the hour and minute
     * reach the packet, so the date part is dropped.
     */
    public Request<Boolean> setBodyTemperatureMonitoring(
            boolean enable,
            Date start,
            Date end,
            int interval) {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarStart.setTime(start);
        calendarEnd.setTime(end);
        return setBodyTemperatureMonitoring(enable, calendarStart, calendarEnd, interval);
    }

    /**
     * Sends DevicePkt 0xD3 with the index as one byte. A 0xD3 reply with a nonzero first byte
     * gives true and zero gives false. An empty payload is unsupported.
     */
    public Request<Boolean> setDefaultLanguage(int index) {
        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xD3)
                        .setPayload(new byte[]{
                                (byte) (index)
                        })
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            && response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xD3) {
                                byte[] data = rsp.getPayload();
                                if (data.length >= 1) {
                                    boolean result = data[0] != 0;
                                    dispatchDone(callback, device, conn, cmd, response, result);
                                    return;
                                } else {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * checkBluetoothAddress accepts only six colon-separated hex pairs in uppercase. Any other
     * form, including lowercase letters, throws IllegalArgumentException before a Request exists.
     */
    public Request<Boolean> setDeviceAddress(final String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            throw new IllegalArgumentException(mac + " is not a valid Bluetooth address");
        }

        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xD6)
                        .setPayload(ParseUtils.parseMacAddress(mac))
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xD6) {
                                byte[] data = rsp.getPayload();
                                if (data.length >= 1) {
                                    boolean status = data[0] != 0;
                                    dispatchDone(callback, device, conn, cmd, response, status);
                                    return;
                                } else {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Characters are dropped from the end one at a time until the UTF-8 encoding is at most 128
     * bytes. For example, 50 three-byte characters (150 bytes) lose 8 and end as 42 characters of
     * 126 bytes.
     */
    public Request<Boolean> setDeviceName(String name) {
        // limit the UTF-8 name to 128 bytes
        if (!TextUtils.isEmpty(name)) {
            int len = name.getBytes(Charset.forName("UTF-8")).length;
            // The string is re-encoded on every pass, so each removed character is measured at its
            // real UTF-8 width, whether it is one byte or several.
            while (len > 128) {
                name = name.substring(0, name.length() - 1);

                len = name.getBytes(Charset.forName("UTF-8")).length;
            }
        }

        // Sends DevicePkt 0xCE. The reply is decoded as in setDeviceAddress: a nonzero first byte
        // gives true, and an empty payload is unsupported.
        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xCE)
                        .setPayload(name.getBytes(Charset.forName("UTF-8")))
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xCE) {
                                byte[] data = rsp.getPayload();
                                if (data.length >= 1) {
                                    boolean status = data[0] != 0;
                                    dispatchDone(callback, device, conn, cmd, response, status);
                                    return;
                                } else {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends CameraPkt 0x4A with three flag bytes, each 1 or 0, for left, right and other. A
     * CameraPkt 0x4A reply means true.
     */
    public Request<Boolean> setGestureWake(final boolean left, final boolean right, final boolean other) {
        return new Request<Boolean>(
                this,
                CameraPkt.newBuilder()
                        .setCommand((byte)0x4A)
                        .setPayload(new byte[]{
                                (byte)(left ? 0x01:0x00), (byte)(right ? 0x01:0x00), (byte)(other ? 0x01:0x00)
                        })
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof CameraPkt) {
                            FunDoPkt rsp = (CameraPkt) response.get(0);
                            if (rsp.getCommand() == 0x4A) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The dates are converted through Calendar. Only hour and minute are used by the later
     * overloads, so the date part is dropped.
     */
    public Request<Boolean> setHeartRateMonitoring(
            boolean enable,
            Date begin,
            Date end,
            int interval) {
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        calendarBegin.setTime(begin);
        calendarEnd.setTime(end);
        return setHeartRateMonitoring(enable, calendarBegin, calendarEnd, interval);
    }

    /**
     * The text budget is the supported packet length minus 8, 5 and 1. The UTF-8 text is truncated
     * to it, so a 180-byte packet leaves 166 bytes. The payload is the QR number byte followed by
     * the text.
     */
    public Request<Boolean> setQRCode(int qrNo, @NonNull String text) {
        int qrLimit = funDo.getKCTBluetoothManager().getSupportedPktLength();
        int textLimit = qrLimit - 8 - 5 - 1;
        byte[] textBytes = ParseUtils.encodeTruncated(text, ParseUtils.UTF8_CHARSET, textLimit);

        // A null result from the encoder is allowed, and in that case the payload is only the
        // number byte.
        byte[] data = new byte[(textBytes == null ? 0 : textBytes.length) + 1];
        data[0] = (byte)qrNo;
        if (textBytes != null)
            System.arraycopy(textBytes, 0, data, 1, textBytes.length);

        return new Request<Boolean>(
                this,
                QrCodePkt.newBuilder()
                        .setCommand(0xE0)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // status starts null, so replies of another class or command end as null.
                        // A 0xE0 reply gives true only for a first byte of 1, and an empty one is
                        // unsupported.
                        Boolean status = null;
                        if (   !response.isEmpty()
                            && response.get(0) instanceof QrCodePkt) {
                            FunDoPkt rsp = (QrCodePkt) response.get(0);
                            if (rsp.getCommand() == 0xE0) {
                                byte[] data = rsp.getPayload();
                                if (data.length == 0) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }
                                status = data[0] == 0x01;
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, status);
                    }
                }
        );
    }

    // set sea level pressure
    public Request<Boolean> setSeaLevelPressure(int sealevelpressure) {
        // Sent as two bytes, high byte first, and only the low 16 bits are kept. For example, 1013
        // goes out as 0x03, 0xF5. A FunDoPktType3 0x3B reply means true.
        return new Request<Boolean>(
                this,
                FunDoPktType3.newBuilder()
                    .setCommand(0x3B)
                    .setPayload(new byte[]{(byte)(sealevelpressure>>>8), (byte)sealevelpressure})  // 2 bytes, big endian
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof FunDoPktType3) {
                            FunDoPkt rsp = (FunDoPktType3) response.get(0);
                            if (rsp.getCommand() == 0x3B) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Eight bytes: enable, mask, start hour and start minute as single bytes, then end hour and
     * end minute, each as two bytes with the low byte first. A SettingsPkt 0x25 reply means true.
     */
    public Request<Boolean> setSedentary(
            int mask,
            int start_hour,
            int start_minute,
            int end_hour,
            int end_minute,
            boolean enable) {
        byte[] data = new byte[8];
        data[0] = (byte)(enable ? 1 : 0);
        data[1] = (byte)mask;
        data[2] = (byte)start_hour;
        data[3] = (byte)start_minute;
        data[4] = (byte)end_hour;
        // End hour 18 becomes 0x12, 0x00, and end minute 30 becomes 0x1E, 0x00. Start values get
        // no second byte.
        data[5] = (byte)(end_hour>>8);
        data[6] = (byte)end_minute;
        data[7] = (byte)(end_minute>>8);

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 0x25)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x25) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The goal is written low byte first in three bytes, plus a zero fourth byte, so values above
     * 16777215 lose their top bits. For example, 10000 becomes 0x10, 0x27, 0x00, 0x00.
     */
    public Request<Boolean> setStepGoal(
            int stepGoal
    ) {
        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 0x22)
                        .setPayload(new byte[]{(byte) stepGoal, (byte) (stepGoal >> 8), (byte) (stepGoal >> 16), 0})
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x22) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sets moduleExtra to 0x3C and, through the next overload, its status to false.
     */
    public Request<Boolean> setSystemSettings(int moduleId, boolean enable) {
        return setSystemSettings(moduleId, enable, 0x3C);
    }

    /**
     * Uses the current time and the system 12/24-hour setting.
     */
    public Request<Boolean> setTime(@NonNull final Context context) {
        return setTime(context, Calendar.getInstance());
    }

    /**
     * Payload: the raw UTC offset in seconds as 4 bytes, then the short standard-time name in
     * UTF-8, then, when a next zone is given, its offset and name in the same form. Only next[0]
     * is used, and any further zones are ignored.
     */
    public Request<Boolean> setTimeZone(
            TimeZone current,
            TimeZone... next) {
        // getRawOffset excludes daylight saving. A zone 5 hours 30 minutes ahead gives 19800, and
        // zones behind UTC give negative values.
        long tm_gmtoff = current.getRawOffset()/1000;
        byte[] tm_zone = new byte[0];
        // If getting or encoding the name fails, the name is left empty instead of aborting the
        // request.
        try {
            tm_zone = current.getDisplayName(false, TimeZone.SHORT).getBytes("UTF-8");
        } catch (Throwable t) {

        }
        // The extra byte after the name stays zero and separates it from the next-zone block,
        // which starts at 5 plus the name length. For example, a 3-byte name puts the next offset
        // at 8 and the next name at 12.
        int currentLen = 4+1+tm_zone.length;
        byte[] data;
        if (next != null && next.length > 0) {
            long tm_gmtoff_next = next[0].getRawOffset()/1000;
            byte[] tm_zone_next = new byte[0];
            try {
                tm_zone_next = next[0].getDisplayName(false, TimeZone.SHORT).getBytes("UTF-8");
            } catch (Throwable t) {

            }
            data = new byte[currentLen+4+1+tm_zone_next.length];

            int tm_gmtoff_idx = 4+1+(tm_zone.length);  // offset of the next zone
            ByteReader.writeUInt32(data, tm_gmtoff_idx, tm_gmtoff_next);
            System.arraycopy(tm_zone_next, 0, data, tm_gmtoff_idx+4, tm_zone_next.length);
        } else {
            data = new byte[currentLen];
        }
        ByteReader.writeUInt32(data, 0, tm_gmtoff);
        System.arraycopy(tm_zone, 0, data, 4, tm_zone.length);

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 0x39)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    // An echo of 0x39 is unsupported. A 0x3A reply is true when it is empty or
                    // when its first byte is 1.
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x39) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (rsp.getCommand() == 0x3A) {
                                byte[] data = rsp.getPayload();
                                boolean status = (data.length <= 0 || data[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Each flag is inverted on the wire: true sends 0 and false sends 1, so setUnit(true, false)
     * sends 0x00, 0x01. This is SettingsPkt command 1, acknowledged by the same command.
     */
    public Request<Boolean> setUnit(boolean use12h, boolean use12H) {
        byte[] data = new byte[]{
                (byte)(use12h ? 0:1),
                (byte)(use12H ? 0:1)
        };
        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 1)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 1) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }


    /**
     * Sends DevicePkt 0xC5 with no payload. A 0xC5 reply means true, and this method has no
     * unsupported case.
     */
    public Request<Boolean> shutdown() {
        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xC5)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xC5) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Omits the drop-frame byte, so the payload is the single start flag.
     */
    public Request<SensorData> startGSensorData(
            boolean start) {
        return startGSensorData(start, null);
    }

    /**
     * Without extra data, the DFU request goes out with an empty payload.
     */
    public Request<Boolean> switchToDFUMode() {
        return switchToDFUMode(null);
    }

    /**
     * Payload: a result byte, the id as 4 bytes at offset 1, and then the phone model in UTF-8. A
     * 0xD2 reply with a nonzero first byte is true, and an empty payload is unsupported.
     */
    public Request<Boolean> switchToFactoryOperationFinishMode(
            boolean isSuccess,
            int id,
            final CharSequence phoneModel) {
        // Null or empty text sends no model bytes, which leaves a 5-byte payload.
        byte[] phoneModelBytes = TextUtils.isEmpty(phoneModel) ? new byte[]{} : phoneModel.toString().getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[1+4+phoneModelBytes.length];
        data[0] = (byte)(isSuccess ? 1 : 0);

        ByteReader.writeUInt32(data, 1, id);
        System.arraycopy(phoneModelBytes, 0, data, 5, phoneModelBytes.length);

        return new Request<Boolean>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xD2)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 0xD2) {
                                byte[] date = rsp.getPayload();
                                if (date.length >= 1) {
                                    boolean status = date[0] != 0;
                                    dispatchDone(callback, device, conn, cmd, response, status);
                                    return;
                                } else {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Requests the whole history by passing a null start, which sends a null payload.
     */
    public Request<List<BodyTemperature>> syncBodyTemperatureHistory() {
        return syncBodyTemperatureHistory(null);
    }

    /**
     * Sends HistoryPkt 0xA6 with an empty payload. An echo is unsupported, and two reply forms are
     * decoded: 0xAA as a list of timed step records and 0xAC as a single summary.
     */
    public Request<StepHistory> syncCurrentSteps() {
        return new Request<StepHistory>(
                this,
                HistoryPkt.newBuilder()
                    .setCommand(0xA6)
                    .setPayload(new byte[] {})
                ,
                null,
                new CallbackDispatcher<StepHistory>(this) {
                    @Override
                    void execute(Callback<StepHistory> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof HistoryPkt) {
                            FunDoPkt rsp = (HistoryPkt) response.get(0);
                            int cmdId = rsp.getCommand();
                            if (cmdId == 0xA6) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (cmdId == 0xAA) {
                                // records of 6 bytes: 4 bytes time, 2 bytes steps
                                byte[] data = rsp.getPayload();
                                if (data.length >= 6) {
                                    StepHistory h = null;
                                    // Trailing bytes that do not make a full record are ignored,
                                    // so 20 bytes give 3 records. The first record's time also
                                    // becomes the history's own date.
                                    for (int i = 0, l = data.length/6; i < l; i++) {
                                        Date date = ParseUtils.bytesToCalendarWithLength(data, i*6, 4).getTime();
                                        if (h == null)
                                            h = new StepHistory(date);
                                        StepHistory.Item item = h.new Item(date);
                                        item.walkStep = ByteReader.readUnsignedShort(data, i*6+4);
                                        h.items.add(item);
                                    }
                                    dispatchDone(callback, device, conn, cmd, response, h);
                                    return;
                                }
                            } else if (cmdId == 0xAC) {
                                byte[] data = rsp.getPayload();
                                Date now = new Date();
                                // The time at offset 12 is used only when 18 bytes are present;
                                // otherwise the current time is used. Either way it is truncated
                                // to whole seconds below.
                                Date date = data.length >= 6*3 ? ParseUtils.bytesToCalendarAt(data, 4*3).getTime() : now;
                                // drop the milliseconds
                                date = new Date(date.getTime()/1000*1000);
                                StepHistory h = new StepHistory(date);
                                StepHistory.Item item = h.new Item(date);
                                // Fields are filled according to what is present. 4 bytes give the
                                // steps, 8 add the float bits at 4 as calories, and 12 add the
                                // float bits at 8 as distance. A payload under 4 bytes yields
                                // null.
                                if (data.length >= 12)
                                    item.distance = (double) Float.intBitsToFloat(ByteReader.readInt(data, 8));
                                if (data.length >= 8)
                                    item.calories = (double) Float.intBitsToFloat(ByteReader.readInt(data, 4));
                                if (data.length >= 4) {
                                    item.walkStep = ByteReader.readLong(data, 0);
                                    h.items.add(item);
                                    dispatchDone(callback, device, conn, cmd, response, h);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * flashData must be non-null, because its length is read here to write the whole array.
     */
    public Request<FlashData.WriteResponse> writeFlashData(
            final int flashDataCategory,
            final int flashDataSubCategory,
            final byte[] flashData) {
        return writeFlashData(flashDataCategory, flashDataSubCategory, flashData, 0, flashData.length);
    }

    /**
     * Takes the LCD size from compatInfo and passes x and y on to the five-argument overload.
     */
    public Request<Integer> customClockDialRequirePushBackground(
            long id,
            int x,
            int y,
            CustomClockDial.BackgroundCompatInfo compatInfo) {
        return customClockDialRequirePushBackground(id, compatInfo.lcdW, compatInfo.lcdH, x, y);
    }

    /**
     * Command 8 with the id written as 4 bytes by writeUInt32ToStart. An echo of 8 is unsupported,
     * and a command-9 reply returns its first byte as unsigned.
     */
    public Request<Integer> customClockDialRequirePushFace(long id) {
        byte[] data = new byte[4];
        ByteReader.writeUInt32ToStart(data, id);

        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(8)
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x08) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x09) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 1) {
                                    dispatchDone(callback, device, conn, cmd, response, bytes[0]&0xFF);
                                    return;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Version 1 asks with 0x48, and every other version asks with 0x2E. The dispatcher decodes
     * both reply formats whichever was asked: 0x2F as five fixed 5-byte alarms and 0x49 as up to
     * five 28-byte alarms with labels. An echo of either request is unsupported.
     */
    public Request<AlarmClock[]> getAlarmClock(int alarmClockVersion) {
        int cmd;
        if (alarmClockVersion == 1) {
            cmd = 0x48;
        } else {
            //v0
            cmd = 0x2E;
        }

        return new Request<AlarmClock[]>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(cmd)
                        .setPayload((byte[]) null)
                ,
                null,
                new CallbackDispatcher<AlarmClock[]>(this) {
                    @Override
                    void execute(Callback<AlarmClock[]> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (!response.isEmpty() && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            int cmdId = rsp.getCommand();
                            // The checks compare against both request commands, so an echo is
                            // recognised as unsupported whichever version was used.
                            if (cmdId == 0x2E) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (cmdId == 0x2F) {  // 5 alarm clocks of 5 bytes
                                byte[] data = rsp.getPayload();

                                AlarmClock[] clocks;
                                if (data.length >= 5*5) {
                                    clocks = new AlarmClock[5];
                                    for (int len = 0; len < 5; len++) {
                                        clocks[len] = new AlarmClock(
                                                data[len*5]&0xFF,
                                                data[len*5+1]&0xFF,
                                                data[len*5+2]&0xFF,
                                                data[len*5+3]&0xFF,
                                                (data[len*5+4]&0xFF) != 0);
                                    }
                                } else {
                                    // A 0x2F reply shorter than 25 bytes gives an empty array, not
                                    // null.
                                    clocks = new AlarmClock[0];
                                }

                                dispatchDone(callback, device, conn, cmd, response, clocks);
                                return;

                            }

                            if (cmdId == 0x48) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (cmdId == 0x49) {  // up to 5 alarm clocks of 28 bytes with a UTF-8 label
                                byte[] data = rsp.getPayload();

                                // Only whole records are used, capped at 5. For example, 100 bytes
                                // give 3 alarms and 150 bytes give 5.
                                AlarmClock[] clocks = new AlarmClock[data.length/28 > 5 ? 5 : data.length/28];
                                for (int i = 0; i < clocks.length; i++) {
                                    // Byte 2 packs the enable flag in bit 7 and the repeat bits in
                                    // the low seven, the same packing setAlarmClock version 1
                                    // writes. For example, 0x9F is enabled with repeat 0x1F.
                                    byte flags = data[i*28+2];
                                    AlarmClock clock = new AlarmClock(
                                            data[i*28]&0xFF,
                                            data[i*28+1]&0xFF,
                                            flags&0x7F,
                                            data[i*28+3]&0xFF,
                                            (flags&0x80) != 0);
                                    // The label is the UTF-8 text from byte 4 of the record up to
                                    // its first zero byte or the end of the record. A label that
                                    // fills all 24 bytes therefore needs no terminator.
                                    int p = i*28+4;
                                    int l = (i+1)*28;
                                    for (; p < l && data[p] != 0; p++);

                                    clock.label = new String(data, i*28+4, p-(i*28+4), ParseUtils.UTF8_CHARSET);

                                    clocks[i] = clock;
                                }
                                dispatchDone(callback, device, conn, cmd, response, clocks);
                                return;

                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }


    /**
     * Sends SettingsPkt 0x37 whose payload is the type byte followed by UTF-8 text. Null or empty
     * text sends only the type. An echo of 0x37 is unsupported, and a 0x38 reply is true only when
     * its first byte is 1.
     */
    public Request<Boolean> setAdditionalText(
            final int type,
            final String additionalText
    ) {

        byte[] textBytes = new byte[0];
        if (!TextUtils.isEmpty(additionalText)) {
            try {
                textBytes = additionalText.getBytes("UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        byte[] data = null;

        if (textBytes != null) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(textBytes.length + 1);
            byteBuffer.put((byte) (type & 0xff));
            byteBuffer.put(textBytes);
            data = byteBuffer.array();
        }

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(0x37)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x37) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            } else if (rsp.getCommand() == 0x38) {
                                byte[] data = rsp.getPayload();
                                boolean status = data.length >= 1 && data[0] == 1;
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }



    /**
     * 12 bytes: the date's year minus 2000, month, day, hour, minute and second, then four
     * single-byte settings with MensType as 1 or 0, and Status as an unsigned short at 10. An echo
     * of SettingsPkt 0x3B is unsupported, and 0x3C with a first byte of 1 is true.
     */
    public Request<Boolean> setMenstrualCycle(
            @NonNull Date date,
            int MensNum,
            int MensPreNotifyDay,
            int MensFrequency,
            boolean MensType,
            int Status
    ) {
        byte[] data = new byte[12];

        // time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year is stored as an offset from 2000 and masked to one byte, so only years 2000 to
        // 2255 are sent without wrapping.
        data[0] = (byte) ((calendar.get(Calendar.YEAR) - 2000) & 0xFF);
        data[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[2] = (byte) (calendar.get(Calendar.DAY_OF_MONTH));
        data[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[4] = (byte) calendar.get(Calendar.MINUTE);
        data[5] = (byte) calendar.get(Calendar.SECOND);

        data[6] = (byte) MensNum;
        data[7] = (byte) MensPreNotifyDay;
        data[8] = (byte) MensFrequency;
        data[9] = (byte) (MensType ? 1 : 0);

        // Status is cast to short, so only its low 16 bits reach bytes 10 and 11.
        ByteReader.writeUnsignedShortValue(data, 10, (short) Status);

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(0x3B)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x3B) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            } else if (rsp.getCommand() == 0x3C) {
                                byte[] data = rsp.getPayload();

                                boolean status = (data.length >= 1 && data[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }



    /**
     * Two bytes, the leg stride and the run stride. A 0x45 reply returns its first byte as
     * unsigned, or null when it is empty. An echo of 0x44 is unsupported.
     */
    public Request<Integer> setStepStride(int strideLeg, int strideRun) {

        byte[] data = new byte[2];
        data[0] = (byte) strideLeg;
        data[1] = (byte) strideRun;


        return new Request<Integer>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 0x44)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    public void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // The failure case is checked first here, but the outcomes are the same as
                        // in the other dispatchers: no reply, or a reply of another class, gives
                        // null.
                        if (    response.isEmpty()
                                ||  !(response.get(0) instanceof SettingsPkt)) {
                            dispatchDone(callback, device, conn, cmd, response, null);
                            return;
                        }

                        FunDoPkt rsp = (SettingsPkt) response.get(0);
                        if (rsp.getCommand() == 0x45) {
                            byte[] data = rsp.getPayload();
                            dispatchDone(callback, device, conn, cmd, response, data.length >= 1 ? data[0] & 0xFF : null);
                            return;
                        }

                        if (rsp.getCommand() == 0x44) {
                            dispatchUnsupported(callback, device, conn, cmd, response);
                            return;
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * moduleExtraStatus defaults to false.
     */
    public Request<Boolean> setSystemSettings(int moduleId, boolean enable, int moduleExtra) {
        return setSystemSettings(moduleId, enable, moduleExtra, false);
    }

    /**
     * Reads the system 12/24-hour preference from the Context and sends it as the last byte of the
     * time packet.
     */
    public Request<Boolean> setTime(@NonNull Context context, @NonNull Calendar calendar) {
        return setTime(calendar, TIME_12_24_is12(context));
    }

    /**
     * 10 bytes: day and utc as 4 bytes each, then the millisecond count as 2 bytes. A
     * SportAssistPkt 0x04 reply means true.
     */
    public Request<Boolean> sportAssistSendData(
            final int day,
            final int utc,
            final int millisecond) {
        byte[] data = new byte[4+4+2];
        ByteReader.writeUInt32(data, 0, day);
        ByteReader.writeUInt32(data, 4, utc);
        // The short cast keeps only the low 16 bits, so 70000 milliseconds would be sent as 4464.
        ByteReader.writeUnsignedShortValue(data, 8, (short) millisecond);

        return new Request<Boolean>(
                this,
                SportAssistPkt.newBuilder()
                        .setCommand((byte) 0x04)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SportAssistPkt) {
                            FunDoPkt rsp = (SportAssistPkt) response.get(0);
                            if (rsp.getCommand() == 0x04) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The payload is the start flag, followed by the drop-frame byte when one is given. A 0xC2
     * reply with an empty payload is unsupported; any other 0xC2 reply yields a SensorData.
     */
    public Request<SensorData> startGSensorData(
            boolean start,
            @IntRange(from = 0x01, to = 0xFF) Integer dropFrame) {
        // A null dropFrame gives a one-byte payload. Any value is cut to its low byte, which is
        // why the range annotation stops at 0xFF.
        byte[] data = new byte[dropFrame == null ? 1 : 2];
        data[0] = (byte)(start ? 1 : 0);
        if (dropFrame != null)
            data[1] = dropFrame.byteValue();

        return new Request<SensorData>(
                this,
                DevicePkt.newBuilder()
                        .setCommand(0xC2)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<SensorData>(this) {
                    @Override
                    public void execute(Callback<SensorData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // The timestamp is taken in seconds when the dispatcher runs, not when the
                        // samples were taken on the device.
                        long startTime = System.currentTimeMillis() / 1000;

                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof DevicePkt) {
                            FunDoPkt rsp = (DevicePkt) response.get(0);
                            if (rsp.getCommand() == 0xC2) {
                                byte[] data = rsp.getPayload();
                                if (data.length == 0) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }

                                SensorData.GSensor gs;
                                SensorData sd = new SensorData(startTime);
                                sd.gSensors = new ArrayList<>();
                                // samples of 6 bytes: x, y, z
                                if(data.length >= 6) {
                                    // Each sample is 6 bytes: three shorts for x, y and z.
                                    // Trailing bytes are ignored, and a non-empty payload under 6
                                    // bytes gives a SensorData with an empty list.
                                    for (int i = 0; i < data.length/6; i++) {
                                        int idx = i*6;
                                        short x = ByteReader.readShortRaw(data, idx);
                                        short y = ByteReader.readShortRaw(data, idx+2);
                                        short z = ByteReader.readShortRaw(data, idx+4);
                                        gs = sd.new GSensor(x, y, z);
                                        sd.gSensors.add(gs);
                                    }
                                }
                                dispatchDone(callback, device, conn, cmd, response, sd);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * extraData is copied into a new array, so later changes to the caller's array do not reach
     * the request. A null extraData sends an empty payload. A DfuPkt 0x11 reply means true, and an
     * echo of 0x10 is unsupported.
     */
    public Request<Boolean> switchToDFUMode(byte[] extraData) {
        byte[] data = new byte[extraData != null ? extraData.length + 0 : 0];
        if (extraData != null)
            System.arraycopy(extraData, 0, data, 0, extraData.length);
        return new Request<Boolean>(
                this,
                DfuPkt.newBuilder()
                        .setCommand((byte) 0x10)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof DfuPkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 0x11) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }

                            if (rsp.getCommand() == 0x10) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The payload comes from FlashPktBuilder.writeFlashData over length bytes of data starting at
     * offset. A command-4 reply of at least 5 bytes gives two unsigned shorts and a verify-error
     * flag that is true only for 1. An echo of 3 is unsupported.
     */
    public Request<FlashData.WriteResponse> writeFlashData(
            int flashDataCategory,
            int flashDataSubCategory,
            byte[] data,
            int offset,
            int length
    ) {
        return new Request<FlashData.WriteResponse>(
                this,
                FlashPktBuilder.writeFlashData(
                        flashDataCategory,
                        flashDataSubCategory,
                        data,
                        offset,
                        length)
                ,
                null,
                new CallbackDispatcher<FlashData.WriteResponse>(this) {
                    @Override
                    void execute(Callback<FlashData.WriteResponse> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof FlashPktBuilder) {
                            FunDoPkt rsp = (FlashPktBuilder) response.get(0);
                            if (rsp.getCommand() == 4) {
                                byte[] date = rsp.getPayload();
                                if (date.length >= 5) {
                                    int _dataLen = ByteReader.readUnsignedShort(date, 0);
                                    int _currentGroupLen = ByteReader.readUnsignedShort(date, 2);
                                    boolean verError = date[4] == 1;
                                    dispatchDone(callback, device, conn, cmd, response,
                                            new FlashData.WriteResponse(_dataLen, _currentGroupLen, verError));
                                    return;
                                }
                            } else if (rsp.getCommand() == 3) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * 13 bytes: up to 6 bytes of openId at 0, up to 6 bytes of stepNo at 6, and a zero last byte.
     * Longer inputs are truncated, and shorter or null ones leave zeros.
     */
    public Request<Boolean> bindUser(byte[] openId, byte[] stepNo) {
        byte[] data = new byte[6+6+1];
        if (openId != null) {
            System.arraycopy(openId, 0, data, 0, Math.min(openId.length, 6));
        }
        if (stepNo != null) {
            System.arraycopy(stepNo, 0, data, 6, Math.min(stepNo.length, 6));
        }

        return new Request<Boolean>(
                this,
                CameraPkt.newBuilder()
                        .setCommand((byte) 0x44)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        Boolean status = null;
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CameraPkt) {
                            FunDoPkt rsp = (CameraPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x45) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length == 0) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                }

                                // CameraPkt 0x44 is answered by 0x45, where a first byte of 0
                                // means true and any other byte means false. An empty 0x45 payload
                                // is unsupported.
                                status = bytes[0] == 0;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, status);
                    }
                }
        );
    }

    /**
     * Delegates with x and y both 0.
     */
    public Request<Integer> customClockDialRequirePushBackground(
            long id,
            int lcdW,
            int lcdH) {
        return customClockDialRequirePushBackground(id, lcdW, lcdH, 0, 0);
    }

    /**
     * Sends SettingsPkt 0x42 with the low byte of state. An echo of 0x42 is unsupported, and a
     * 0x43 reply is true when it has any payload and false when it is empty.
     */
    public Request<Boolean> reqChangsangBp(final int state) {
        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(0x42)
                        .setPayload(new byte[]{
                                (byte)(state & 0xFF)
                        })
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            if (rsp.getCommand() == 0x42) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (rsp.getCommand() == 0x43) {
                                byte[] data = rsp.getPayload();
                                dispatchDone(callback, device, conn, cmd, response, data.length > 0);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Version 1 sends 0x46 with five 28-byte records. Every other version sends 0x21 with five
     * 5-byte records. Alarms beyond the fifth are ignored, and unused records stay zero.
     */
    public Request<Boolean> setAlarmClock(
            int version,
            AlarmClock... alarms) {
        int cmd;
        byte[] data;
        if (version == 1) {
            cmd = 0x46;
            data = new byte[28*5];
            // Both loops stop at the shorter of the array and five. An empty alarms array sends a
            // full buffer of zeros.
            for (int len = 0; len < alarms.length && len < 5; len++) {
                AlarmClock clock = alarms[len];
                data[len*28] = (byte)clock.hour;
                data[len*28+1] = (byte)clock.minute;
                // For example, repeat 0x1F with enable set gives 0x9F, which getAlarmClock splits
                // back with the masks 0x80 and 0x7F.
                data[len*28+2] = (byte)(clock.repeat | (clock.enable ? 1<<7 : 0));
                data[len*28+3] = (byte)clock.type;

                // The label is truncated to 24 UTF-8 bytes, exactly the room from byte 4 to the
                // end of the 28-byte record. A shorter label leaves zero bytes that end it for the
                // reader.
                byte[] label = ParseUtils.encodeTruncated(clock.label, ParseUtils.UTF8_CHARSET, 24);
                if (label != null && label.length > 0)
                    System.arraycopy(label, 0, data, len*28+4, label.length);
            }
        } else {
            //v0
            data = new byte[25]; // 5 alarm clocks
            for (int len = 0; len < alarms.length && len < 5; len++) {
                AlarmClock clock = alarms[len];
                data[len*5] = (byte)clock.hour;
                data[len*5+1] = (byte)clock.minute;
                data[len*5+2] = (byte)clock.repeat;
                data[len*5+3] = (byte)clock.type;
                data[len*5+4] = (byte)(clock.enable ? 1 : 0);
            }
            cmd = 0x21;
        }

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand(cmd)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // Reply 0x21 means true, and 0x46 is unsupported. 0x47 carries a status
                        // byte that is true only for 1, and an empty 0x47 payload leaves null, as
                        // does any other reply.
                        Boolean status = null;
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            int cmdId = rsp.getCommand();
                            if (cmdId == 0x21) {
                                status = true;
                            } else {
                                if (cmdId == 0x46) {
                                    dispatchUnsupported(callback, device, conn, cmd, response);
                                    return;
                                } else if (cmdId == 0x47){
                                    byte[] data = rsp.getPayload();
                                    if (data.length > 0)
                                        status = (data[0]&0xFF) == 1;
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, status);
                    }
                }
        );
    }

    /**
     * Five bytes: module, enable, moduleExtra, its status, and a constant 1.
     */
    public Request<Boolean> setSystemSettings(
            int module,
            boolean enable,
            int moduleExtra,
            boolean moduleExtraStatus
    ) {
        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                        .setCommand((byte) 0x27)
                        .setPayload(new byte[]{(byte) module, (byte) (enable ? 1 : 0), (byte) moduleExtra, (byte) (moduleExtraStatus ? 1 : 0), 1})
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (SettingsPkt) response.get(0);
                            // Either a 0x27 or a 0x25 SettingsPkt reply counts as success. Any
                            // other command yields null, and there is no unsupported case.
                            if (rsp.getCommand() == 0x27
                                    || rsp.getCommand() == 0x25) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Seven bytes: the year modulo 100, month 1 to 12, day, hour, minute, second, and then 1 for
     * 12-hour display. Sent as SettingsPkt 0x20 and acknowledged by 0x20.
     */
    public Request<Boolean> setTime(
            @NonNull Calendar time,
            boolean time_12_24_is12
    ) {
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int min = time.get(Calendar.MINUTE);
        int sec = time.get(Calendar.SECOND);

        // Calendar.MONTH counts from 0, so the +1 above makes the month byte 1 to 12.
        byte[] data = new byte[] {
                (byte)(year % 100),
                (byte)month, (byte)day, (byte)hour, (byte)min, (byte)sec,
                (byte)(time_12_24_is12 ? 1 : 0)
        };

        return new Request<Boolean>(
                this,
                SettingsPkt.newBuilder()
                    .setCommand((byte) 0x20)   // set time
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SettingsPkt) {
                            FunDoPkt rsp = (FunDoPkt) response.get(0);
                            if (rsp.getCommand() == 0x20) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Sends SportAssistPkt 0x01 with notifyTime as one byte. A 0x01 reply means true.
     */
    public Request<Boolean> sportAssistRequest(final int notifyTime) {
        return new Request<Boolean>(
                this,
                SportAssistPkt.newBuilder()
                        .setCommand((byte) 0x01)
                        .setPayload(new byte[]{
                                (byte)notifyTime
                        })
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SportAssistPkt) {
                            FunDoPkt rsp = (SportAssistPkt) response.get(0);
                            if (rsp.getCommand() == 0x01) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * With a start time the payload is six bytes, the year minus 2000 through the second. With a
     * null start it is null. The third-slot dispatcher parses each arriving FunDoPktType18 on its
     * own, and the fourth gathers every packet of the response into one list.
     */
    public Request<List<BodyTemperature>> syncBodyTemperatureHistory(@Nullable Calendar start) {
        byte[] data = null;
        if (start != null) {
            data = new byte[6];
            data[0] = (byte)(start.get(Calendar.YEAR) - 2000);
            data[1] = (byte)(start.get(Calendar.MONTH) + 1);
            data[2] = (byte)start.get(Calendar.DATE);
            data[3] = (byte)start.get(Calendar.HOUR_OF_DAY);
            data[4] = (byte)start.get(Calendar.MINUTE);
            data[5] = (byte)start.get(Calendar.SECOND);
        }

        return new Request<List<BodyTemperature>>(
                this,
                FunDoPktType18.newBuilder()
                        .setCommand((byte) 0x01)
                        .setPayload(data)
                ,
                new CallbackDispatcher<List<BodyTemperature>>(this) {
                    @Override
                    void execute(Callback<List<BodyTemperature>> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // Every FunDoPktType18 is parsed, including an echo of command 1. Packets
                        // of other classes are still reported, with null.
                        if (pkt instanceof FunDoPktType18) {
                            FunDoPktType18 rsp = (FunDoPktType18) pkt;
                            dispatchReceive(callback, device, conn, cmd, response, pkt, BodyTemperatureParser.parseBodyTemperatures(rsp));
                            return;
                        }

                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                    }
                },
                new CallbackDispatcher<List<BodyTemperature>>(this) {
                    @Override
                    void execute(Callback<List<BodyTemperature>> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        List<BodyTemperature> list = null;
                        // Any command-1 packet in the response, which is an echo of the request,
                        // makes the result unsupported even if other packets were parsed. Parsed
                        // lists are appended to the first non-null one, and the result stays null
                        // when nothing parsed.
                        if (!response.isEmpty()) {
                            for (Pkt p : response) {
                                if (p instanceof FunDoPktType18) {
                                    FunDoPktType18 rsp = (FunDoPktType18) p;
                                    if (rsp.getCommand() == 1) {
                                        dispatchUnsupported(callback, device, conn, cmd, response);
                                        return;
                                    }

                                    List<BodyTemperature> tmp = BodyTemperatureParser.parseBodyTemperatures(rsp);
                                    if(tmp != null) {
                                        if (list == null) list = tmp;
                                        else list.addAll(tmp);
                                    }
                                }
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, list);
                    }
                }
        );
    }

    /**
     * A null start sends the fixed stamp 0, 1, 1, 0, 0, 0 in place of a time. A given start is
     * encoded as year minus 2000, month 1 to 12, day, hour, minute and second.
     */
    public Request<HistoryData> syncSportHistory(@Nullable Calendar start) {
        byte[] data = new byte[6];
        if (start == null) {
            data[1] = 0x01;
            data[2] = 0x01;
        } else {
            data[0] = (byte)(start.get(Calendar.YEAR) - 2000);
            data[1] = (byte)(start.get(Calendar.MONTH) + 1);
            data[2] = (byte)start.get(Calendar.DATE);
            data[3] = (byte)start.get(Calendar.HOUR_OF_DAY);
            data[4] = (byte)start.get(Calendar.MINUTE);
            data[5] = (byte)start.get(Calendar.SECOND);
        }

        // A local parser shared by both dispatchers through the final variable parser. Command
        // 0x71 is decoded into a SportsHistory, an echo of 0x70 gives EMPTY, and any other command
        // gives UNSUPPORTED.
        class SportsHistoryParser {
            ParseResult parse(CallbackDispatcher<HistoryData> cb, SportsHistoryPkt rsp) {
                int cmdId = rsp.getCommand();
                if (cmdId != 0x70) {
                    if (cmdId != 0x71) {
                        return new ParseResult(null, ParseResult.UNSUPPORTED);
                    }
                    // A 0x71 packet is decoded only when the dispatcher passed in is enabled.
                    // Otherwise it gives NOT_REQUESTED and no history.
                    if (cb.enabled) {
                        SportsHistory t = new SportsHistory();
                        List<SportsHistory.Item> list = new SportsDataParser(rsp.getHeader(), t).parse(rsp);
                        if(list != null) {
                            t.items.addAll(list);
                        }
                        return new ParseResult(t, ParseResult.OK);
                    }
                    return new ParseResult(null, ParseResult.NOT_REQUESTED);
                }
                // the request itself came back
                return new ParseResult(null, ParseResult.EMPTY);
            }

            /**
             * Holds a code and an optional history. OK is the only code that comes with a history.
             */
            class ParseResult {
                static final int OK = 0;
                static final int EMPTY = -1;
                static final int NOT_REQUESTED = -2;
                static final int UNSUPPORTED = -3;

                SportsHistory history;
                int code;

                ParseResult(SportsHistory history, int r) {
                    this.history = history;
                    this.code = r;
                }
            }
        }
        final SportsHistoryParser parser = new SportsHistoryParser();

        return new Request<HistoryData>(
                this,
                SportsHistoryPkt.newBuilder()
                        .setCommand((byte) 0x70)
                        .setPayload(data)
                ,
                new CallbackDispatcher<HistoryData>(this) {
                    // Each arriving packet is parsed, and its history is passed to
                    // dispatchReceive. Any non-OK code passes null.
                    @Override
                    void execute(Callback<HistoryData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (pkt instanceof SportsHistoryPkt) {
                            SportsHistoryPkt rsp = (SportsHistoryPkt) pkt;
                            SportsHistoryParser.ParseResult r = parser.parse(this, rsp);
                            dispatchReceive(callback, device, conn, cmd, response, pkt, r.history);
                            return;
                        }

                        dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                    }
                },
                new CallbackDispatcher<HistoryData>(this) {
                    @Override
                    public void execute(Callback<HistoryData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        SportsHistory history = null;
                        if (!response.isEmpty()) {
                            for (Pkt p : response) {
                                if (p instanceof SportsHistoryPkt) {
                                    SportsHistoryPkt rsp = (SportsHistoryPkt) p;
                                    SportsHistoryParser.ParseResult r = parser.parse(this, rsp);
                                    // UNSUPPORTED and NOT_REQUESTED end with a null result, while
                                    // the EMPTY echo is what counts as unsupported. Any of these
                                    // stops the loop, and histories merged so far are not
                                    // dispatched.
                                    switch (r.code) {
                                        case SportsHistoryParser.ParseResult.UNSUPPORTED:
                                        case SportsHistoryParser.ParseResult.NOT_REQUESTED:
                                            dispatchDone(callback, device, conn, cmd, response, null);
                                            return;
                                        case SportsHistoryParser.ParseResult.EMPTY:
                                            dispatchUnsupported(callback, device, conn, cmd, response);
                                            return;
                                        default:
                                            if (r.history != null) {
                                                if (history == null) {
                                                    history = r.history;
                                                } else {
                                                    history.items.addAll(r.history.items);
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        dispatchDone(callback, device, conn, cmd, response, history);
                    }
                }
        );
    }

    /**
     * Command 3 with sub-request 0x01 and the dial id as 4 bytes at offset 2. The command-4 reply
     * must repeat 0x01 in byte 1, and its byte 2 is the status.
     */
    public Request<Integer> customClockDialDeleteDial(int cid) {
        byte[] data = new byte[6];
        data[0] = (byte)(0x00);
        data[1] = (byte)(0x01);  // delete
        ByteReader.writeUInt32(data, 2, (long) cid);

        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(3)
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x3) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x04) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    byte repType = bytes[0];
                                    int reqCommonId = bytes[1] & 0xFF;
                                    if (reqCommonId == 0x01 && bytes.length >= 3) {
                                        int status = bytes[2]&0xFF;
                                        dispatchDone(callback, device, conn, cmd, response, status);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Command 3 with sub-request 0x00 and the dial id at offset 2. The reply is accepted only when
     * byte 1 repeats 0x00, and its byte 2 is returned as the status.
     */
    public Request<Integer> customClockDialSwitchTo(int cid) {
        byte[] data = new byte[6];
        data[0] = (byte)(0x00);
        data[1] = (byte)(0x00);  // switch
        ByteReader.writeUInt32(data, 2, (long) cid);

        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(3)
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                                &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x3) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x04) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    byte repType = bytes[0];
                                    int reqCommonId = bytes[1] & 0xFF;
                                    if (reqCommonId == 0x00 && bytes.length >= 3) {
                                        int status = bytes[2]&0xFF;
                                        dispatchDone(callback, device, conn, cmd, response, status);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Seven bytes: the category, then the six-byte start stamp as in syncSportHistory, with the
     * same 0, 1, 1 default for a null start. All three handlers share one HistoryParser, whose
     * lastPkt holds back a packet until a later packet yields data.
     */
    public Request<HistoryData> syncHistory(int flashDataCategory, @Nullable Calendar _firstSportStartTime) {
        byte[] data = new byte[7];
        data[0] = (byte)flashDataCategory;
        if (_firstSportStartTime == null) {
            data[2] = 0x01;
            data[3] = 0x01;
        } else {
            data[1] = (byte)(_firstSportStartTime.get(Calendar.YEAR) - 2000);
            data[2] = (byte)(_firstSportStartTime.get(Calendar.MONTH) + 1);
            data[3] = (byte)_firstSportStartTime.get(Calendar.DATE);
            data[4] = (byte)_firstSportStartTime.get(Calendar.HOUR_OF_DAY);
            data[5] = (byte)_firstSportStartTime.get(Calendar.MINUTE);
            data[6] = (byte)_firstSportStartTime.get(Calendar.SECOND);
        }

        // The parser keeps state across packets, including lastPkt, so one parser instance serves
        // the per-packet, final and closing handlers of this single request.
        final HistoryParser parser = new HistoryParser(this);

        return new Request<HistoryData>(
                this,
                HistoryPkt.newBuilder()
                        .setCommand(0xA0)
                        .setPayload(data)
                ,
                new CallbackDispatcher<HistoryData>(this) {
                    @Override
                    void execute(Callback<HistoryData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // Codes -3, -2 and -1 are reported at once as a receive with null. A
                        // packet with data first releases any held packet with null and then
                        // reports its own data. A packet without data is held in lastPkt, which
                        // releases the previously held one, so each packet gets at most one
                        // receive call.
                        if (pkt instanceof HistoryPkt) {
                            HistoryParser.HistoryResult r = parser.handlePacket(this, (HistoryPkt) pkt);
                            if (r.code == -3 || r.code == -2 || r.code == -1) {
                                dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                                return;
                            }
                            // For example, packets A (no data), B (no data) and C (data) produce
                            // receive calls for A with null when B arrives, then for B with null
                            // and C with its data when C arrives.
                            if (r.data != null) {
                                if (parser.lastPkt != null) {
                                    dispatchReceive(callback, device, conn, cmd, response, parser.lastPkt, null);
                                    parser.lastPkt = null;
                                }
                                dispatchReceive(callback, device, conn, cmd, response, pkt, r.data);
                            } else {
                                // keep the packet until its data is known
                                if (parser.lastPkt != null) {
                                    dispatchReceive(callback, device, conn, cmd, response, parser.lastPkt, null);
                                    parser.lastPkt = pkt;
                                } else {
                                    parser.lastPkt = pkt;
                                }
                            }
                        } else {
                            // A packet of another class releases the held packet first, so receive
                            // calls keep the order in which the packets arrived.
                            if (parser.lastPkt != null) {
                                dispatchReceive(callback, device, conn, cmd, response, parser.lastPkt, null);
                                parser.lastPkt = null;
                            }

                            dispatchReceive(callback, device, conn, cmd, response, pkt, null);
                        }
                    }
                },
                new CallbackDispatcher<HistoryData>(this) {
                    @Override
                    public void execute(Callback<HistoryData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        // The parser is reset before the whole response is replayed, because the
                        // per-packet handler may already have used the same parser.
                        parser.reset();
                        if (!response.isEmpty()) {
                            SportsHistory history = null;
                            for (Pkt p : response) {
                                if (p instanceof HistoryPkt) {
                                    HistoryParser.HistoryResult r = parser.handlePacket(this, (HistoryPkt) p);
                                    // -3 and -2 end with a null result and -1 with unsupported.
                                    // These numbers line up with the local ParseResult codes in
                                    // syncSportHistory, where EMPTY is -1.
                                    if (r.code == -3 || r.code == -2) {
                                        dispatchDone(callback, device, conn, cmd, response, null);
                                        return;
                                    }
                                    if (r.code == -1) {
                                        dispatchUnsupported(callback, device, conn, cmd, response);
                                        return;
                                    }
                                    // SportsHistory results are merged and the loop continues. The
                                    // first result of any other type is returned at once, and
                                    // later packets are ignored.
                                    if (r.data != null) {
                                        if (r.data instanceof SportsHistory) {
                                            if (history == null) {
                                                history = (SportsHistory) r.data;
                                            } else {
                                                history.items.addAll(((SportsHistory) r.data).items);
                                            }
                                            continue;
                                        }
                                        dispatchDone(callback, device, conn, cmd, response, r.data);
                                        return;
                                    }
                                }
                            }

                            // flushSports returns the sports data the parser still holds. When
                            // both it and the merged history are present, its items are appended
                            // and the merged history is returned.
                            HistoryData data = parser.flushSports().data;
                            if (data != null && data instanceof SportsHistory && history != null) {
                                history.items.addAll(((SportsHistory) data).items);
                                data = history;
                            }
                            dispatchDone(callback, device, conn, cmd, response, data);
                            return;
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                },
                new BaseRequest<HistoryData>(this) {
                    // A closing hook that receives the dispatcher, callback, device, connection
                    // and command. When the dispatcher is enabled and a packet is still held, the
                    // flushed sports data is reported against that packet together with the
                    // command's packets.
                    @Override
                    void execute(CallbackDispatcher<HistoryData> dispatcher, Callback<HistoryData> callback, BluetoothLeDevice device, Conn conn, Cmd cmd) {
                        if (dispatcher.enabled) {
                            Pkt lastPkt = parser.lastPkt;
                            if (lastPkt != null) {
                                HistoryData data = parser.flushSports().data;
                                dispatcher.dispatchReceive(callback, device, conn, cmd, cmd.getPackets(), lastPkt, data);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Only the hour and minute fields of each Calendar are used. Date, seconds and time zone have
     * no effect on the payload.
     */
    public Request<Boolean> setBodyTemperatureMonitoring(boolean enable, Calendar begin, Calendar end, int interval) {
        return setBodyTemperatureMonitoring(enable, begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), interval);
    }

    /**
     * Only the hour and minute of each Calendar reach the heart rate packet.
     */
    public Request<Boolean> setHeartRateMonitoring(boolean enable, Calendar begin, Calendar end, int interval) {
        return setHeartRateMonitoring(enable, begin.get(Calendar.HOUR_OF_DAY), begin.get(Calendar.MINUTE),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), interval);
    }

    /**
     * 14 bytes: sub-request 0x02, the id at 2, then width, height, x and y as unsigned shorts at
     * 6, 8, 10 and 12. The command-4 reply must repeat 0x02 in byte 1, and byte 2 is the status.
     */
    public Request<Integer> customClockDialRequirePushBackground(long id, int lcdW, int lcdH, int x, int y) {
        byte[] data = new byte[14];
        data[0] = (byte)(0x00);
        data[1] = (byte)(0x02);  // push background
        ByteReader.writeUInt32(data, 2, id);
        ByteReader.writeUnsignedShort(data, 6, lcdW);
        ByteReader.writeUnsignedShort(data, 8, lcdH);
        ByteReader.writeUnsignedShort(data, 10, x);
        ByteReader.writeUnsignedShort(data, 12, y);

        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(3)
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x3) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x04) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    byte repType = bytes[0];
                                    int reqCommonId = bytes[1] & 0xFF;
                                    if (reqCommonId == 0x02 && bytes.length >= 3) {
                                        int status = bytes[2]&0xFF;
                                        dispatchDone(callback, device, conn, cmd, response, status);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * The header is seven bytes: 0x00, sub-request 0x03, the type byte and a 4-byte id, and the
     * XML bytes follow from offset 7. The command-4 reply must repeat 0x03 in byte 1.
     */
    public Request<Integer> customClockDialRequirePushDial(int type, long id, byte[] dialXml) {
        // For example, 100 bytes of XML make a 107-byte payload, and null or empty XML makes a
        // 7-byte payload.
        byte[] data = new byte[dialXml != null && dialXml.length != 0 ? dialXml.length + 7 : 7];
        data[0] = (byte)(0x00);
        data[1] = (byte)(0x03);  // push dial
        ByteReader.writeByte(data, 2, type);
        ByteReader.writeUInt32(data, 3, id);
        if (dialXml != null && dialXml.length != 0) {
            System.arraycopy(dialXml, 0, data, 7, dialXml.length);
        }

        return new Request<Integer>(
                this,
                CustomClockDialPkt.newBuilder()
                    .setCommand(3)
                    .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Integer>(this) {
                    @Override
                    void execute(Callback<Integer> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof CustomClockDialPkt) {
                            FunDoPkt rsp = (CustomClockDialPkt) response.get(0);
                            if (rsp.getCommand() == (byte)0x3) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }

                            if (rsp.getCommand() == (byte)0x04) {
                                byte[] bytes = rsp.getPayload();
                                if (bytes.length >= 2) {
                                    byte repType = bytes[0];
                                    int reqCommonId = bytes[1] & 0xFF;
                                    if (reqCommonId == 0x03 && bytes.length >= 3) {
                                        int status = bytes[2]&0xFF;
                                        dispatchDone(callback, device, conn, cmd, response, status);
                                        return;
                                    }
                                }
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Six bytes, with the last left zero: enable, start hour, start minute, end hour, end minute.
     * A NotificationPkt 0x64 reply is true when it is empty or when its first byte is 1.
     */
    public Request<Boolean> setRemindNotDisturb(boolean enable, int startHour, int startMinute, int endHour, int endMinute) {
        byte[] data = new byte[6];
        data[0] = (byte)(enable ? 1 : 0);
        data[1] = (byte)startHour;
        data[2] = (byte)startMinute;
        data[3] = (byte)endHour;
        data[4] = (byte)endMinute;

        return new Request<Boolean>(
                this,
                NotificationPkt.newBuilder()
                        .setCommand((byte) 0x64)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof NotificationPkt) {
                            FunDoPkt rsp = (NotificationPkt) response.get(0);
                            if (rsp.getCommand() == 0x64) {
                                byte[] data = rsp.getPayload();
                                boolean status = (data.length <= 0 || data[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Byte 0 is a mask: 1 for the first value, 2 for the second and 4 for the third, so first plus
     * third gives 5. Each value follows as an unsigned short at 1, 3 and 5, and it is written
     * whether or not its flag is set.
     */
    public Request<Boolean> calibrateBodyTemperature(boolean calibrateFirst, int firstValue,
                                                     boolean calibrateSecond, int secondValue,
                                                     boolean calibrateThird, int thirdValue) {
        byte[] data = new byte[7];
        // bit flags telling which of the three values are set
        byte flags = data[0] = (byte)(calibrateFirst ? 1 : 0);
        // flags still holds only the first bit, so OR-ing it with 2 keeps that bit. The third flag
        // is then OR-ed into data[0] directly, which keeps both earlier bits.
        if (calibrateSecond) {
            data[0] = (byte)(flags | 2);
        }
        if (calibrateThird) {
            data[0] |= 4;
        }
        ByteReader.writeUnsignedShortValue(data, 1, (short) firstValue);
        ByteReader.writeUnsignedShortValue(data, 3, (short) secondValue);
        ByteReader.writeUnsignedShortValue(data, 5, (short) thirdValue);

        return new Request<Boolean>(
                this,
                FunDoPktType18.newBuilder()
                        .setCommand((byte) 0x0A)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof FunDoPktType18) {
                            FunDoPkt rsp = (FunDoPktType18) response.get(0);
                            // An echo of 0x0A is unsupported. A 0x0B reply is true only for a
                            // first byte of 1, so an empty payload gives false here.
                            if (rsp.getCommand() == 0x0A) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (rsp.getCommand() == 0x0B) {
                                byte[] data = rsp.getPayload();
                                boolean status = data.length > 0 && data[0] == 1;
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Copies the six fields of the monitoring object into the byte-level overload.
     */
    public Request<Boolean> setBodyTemperatureMonitoring(BodyTemperatureMonitoring monitoring) {
        return setBodyTemperatureMonitoring(monitoring.enable, monitoring.beginHour, monitoring.beginMinute,
                monitoring.endHour, monitoring.endMinute, monitoring.interval);
    }

    /**
     * Reuses the six fields of a BodyTemperatureMonitoring for the heart rate packet, which has
     * the same layout.
     */
    public Request<Boolean> setHeartRateMonitoring(BodyTemperatureMonitoring monitoring) {
        return setHeartRateMonitoring(monitoring.enable, monitoring.beginHour, monitoring.beginMinute,
                monitoring.endHour, monitoring.endMinute, monitoring.interval);
    }

    /**
     * Seven bytes: year minus 2000, month, day, hour, minute, second, and ssss in the last byte.
     * Sent as SportAssistPkt 0x06 and acknowledged by 0x06.
     */
    public Request<Boolean> sportAssistGpsResponse(
            int year,
            int month,
            int day,
            int hour,
            int min,
            int sec,
            int ssss
    ) {
        byte[] data = new byte[6+1];
        data[0] = (byte)(year-2000);
        data[1] = (byte)month;
        data[2] = (byte)day;
        data[3] = (byte)hour;
        data[4] = (byte)min;
        data[5] = (byte)sec;
        data[6] = (byte)ssss;

        return new Request<Boolean>(
                this,
                SportAssistPkt.newBuilder()
                        .setCommand((byte)0x6)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (   !response.isEmpty()
                            && response.get(0) instanceof SportAssistPkt) {
                            FunDoPkt rsp = (SportAssistPkt) response.get(0);
                            if (rsp.getCommand() == 0x06) {
                                dispatchDone(callback, device, conn, cmd, response, true);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Six bytes, in the order getBodyTemperatureMonitoring reads back. Sent as FunDoPktType18
     * 0x06. An echo is unsupported, and a 0x07 reply is true when it is empty or when its first
     * byte is 1.
     */
    public Request<Boolean> setBodyTemperatureMonitoring(boolean enable, int beginHour, int beginMinute,
                                                         int endHour, int endMinute, int interval) {
        byte[] data = new byte[]{
                (byte)(enable ? 1 : 0), (byte)beginHour, (byte)beginMinute, (byte)endHour, (byte)endMinute, (byte)interval
        };

        return new Request<Boolean>(
                this,
                FunDoPktType18.newBuilder()
                        .setCommand((byte) 0x06)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof FunDoPktType18) {
                            FunDoPkt rsp = (FunDoPktType18) response.get(0);
                            if (rsp.getCommand() == 0x06) {
                                dispatchUnsupported(callback, device, conn, cmd, response);
                                return;
                            }
                            if (rsp.getCommand() == 0x07) {
                                byte[] data = rsp.getPayload();
                                boolean status = (data.length <= 0 || data[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * Uses the same six-byte layout on HeartRatePkt 0x92. The reply repeats 0x92, is true when
     * empty or when its first byte is 1, and has no unsupported case.
     */
    public Request<Boolean> setHeartRateMonitoring(boolean enable, int beginHour, int beginMinute,
                                                   int endHour, int endMinute, int interval) {
        byte[] data = new byte[]{
                (byte)(enable ? 1 : 0), (byte)beginHour, (byte)beginMinute, (byte)endHour, (byte)endMinute, (byte)interval
        };

        return new Request<Boolean>(
                this,
                HeartRatePkt.newBuilder()
                        .setCommand(0x92)
                        .setPayload(data)
                ,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        if (    !response.isEmpty()
                            &&  response.get(0) instanceof HeartRatePkt) {
                            FunDoPkt rsp = (HeartRatePkt) response.get(0);
                            if (rsp.getCommand() == 0x92) {
                                byte[] data = rsp.getPayload();
                                boolean status = (data.length <= 0 || data[0] == 1);
                                dispatchDone(callback, device, conn, cmd, response, status);
                                return;
                            }
                        }

                        dispatchDone(callback, device, conn, cmd, response, null);
                    }
                }
        );
    }

    /**
     * type picks one of four fixed layouts. Type 2 uses 0x37, type 4 uses 0x39, and type 0 and
     * every other value use 0x30. Missing or short arrays leave zeros, and the result is always
     * true.
     */
    public Request<Boolean> pushWeather(String city, Integer aqi, int[] extraFirst, int[] extraSecond,
                                        int[] temperatures, int[] nextTemperatures, int[] conditions, int type) {
        int cmd = 0x30;
        byte[] data;
        // city and aqi are used only where a layout has room for them. Type 0 ignores both, and
        // type 4 ignores both while adding the extraFirst and extraSecond arrays.
        if (type == 0) {
            // 3 days of 3 bytes
            data = new byte[9];
            for (int i = 0; i < 3; i++) {
                if (temperatures != null && temperatures.length > i) {
                    data[i*3] = (byte) temperatures[i];
                }
                if (nextTemperatures != null && nextTemperatures.length > i) {
                    data[i*3+1] = (byte) nextTemperatures[i];
                }
                if (conditions != null && conditions.length > i) {
                    data[i*3+2] = (byte) conditions[i];
                }
            }
        } else if (type == 2) {
            // time, city name and 7 days of 4 bytes
            byte[] strData = new byte[0];
            if (city != null) {
                strData = ParseUtils.toUtf16LeBytes(city);
            }
            int strLen = strData.length;
            // The city is capped at 144 bytes. With the 5-byte header and 28 weather bytes, the
            // payload is 33 plus the text length, at most 177.
            if (strLen > 144) {
                strLen = 144;
            }
            // The first day starts at strLen + 5. For example, a 20-byte city puts the seven
            // 4-byte days at 25 to 52.
            data = new byte[33 + strLen];

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            data[0] = (byte)(year % 100);
            data[1] = (byte)month;
            data[2] = (byte)day;
            data[3] = (byte)hour;
            data[4] = (byte)strLen;
            System.arraycopy(strData, 0, data, 5, strLen);
            int weatherOffset = strLen + 5;
            for (int i = 0; i < 7; i++) {
                if (temperatures != null && temperatures.length > i) {
                    data[i*4 + weatherOffset] = (byte) temperatures[i];
                }
                if (nextTemperatures != null && nextTemperatures.length > i) {
                    data[i*4 + weatherOffset + 1] = (byte) nextTemperatures[i];
                }
                if (conditions != null && conditions.length > i) {
                    data[i*4 + weatherOffset + 2] = (byte) conditions[i];
                }
                if (aqi != null) {
                    data[i*4 + weatherOffset + 3] = aqi.byteValue();
                }
            }
            cmd = 0x37;
        } else if (type == 4) {
            // 7 pairs and 7 days of 3 bytes, each part led by its count
            data = new byte[37];
            // Layout: the count 7 at 0, pairs at 1 to 14, the count 7 again at 15, and day triples
            // at 16 to 36. For example, day 6 starts at 16 + 18 = 34.
            byte count = data[0] = (byte) 7;
            for (int i = 0; i < 7; i++) {
                if (extraFirst != null && extraFirst.length > i) {
                    data[i*2 + 1] = (byte) extraFirst[i];
                }
                if (extraSecond != null && extraSecond.length > i) {
                    data[i*2 + 1 + 1] = (byte) extraSecond[i];
                }
            }
            // The second count is copied from the first, so both parts always announce 7 entries,
            // even when the arrays are shorter.
            data[15] = count;
            for (int i = 0; i < 7; i++) {
                if (temperatures != null && temperatures.length > i) {
                    data[i*3 + 16] = (byte) temperatures[i];
                }
                if (nextTemperatures != null && nextTemperatures.length > i) {
                    data[i*3 + 16 + 1] = (byte) nextTemperatures[i];
                }
                if (conditions != null && conditions.length > i) {
                    data[i*3 + 16 + 2] = (byte) conditions[i];
                }
            }
            cmd = 0x39;
        } else {
            // 3 days of 4 bytes
            data = new byte[12];
            for (int i = 0; i < 3; i++) {
                if (temperatures != null && temperatures.length > i) {
                    data[i*4] = (byte) temperatures[i];
                }
                if (nextTemperatures != null && nextTemperatures.length > i) {
                    data[i*4 + 1] = (byte) nextTemperatures[i];
                }
                if (conditions != null && conditions.length > i) {
                    data[i*4 + 2] = (byte) conditions[i];
                }
                if (aqi != null) {
                    data[i*4 + 3] = aqi.byteValue();
                }
            }
        }

        // Every layout goes out on FunDoPktType3 with the command chosen above.
        FunDoPkt.Builder builder = FunDoPktType3.newBuilder()
                .setCommand(cmd)
                .setPayload(data);
        return new Request<Boolean>(
                this,
                builder,
                null,
                new CallbackDispatcher<Boolean>(this) {
                    @Override
                    public void execute(Callback<Boolean> callback, BluetoothLeDevice device, Conn conn, Cmd cmd, List<Pkt> response, @Nullable Pkt pkt) {
                        dispatchDone(callback, device, conn, cmd, response, true);
                    }
                }
        );
    }
}
