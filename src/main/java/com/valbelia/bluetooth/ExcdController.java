/*
 * Connects an app-side command API to a watch through the wearable Controller base class. Commands
 * are queued, may be rewritten for the device protocol version, and are sent with a length header.
 * Received frames are parsed back into packets, which either complete a waiting command or go to
 * the host. Public entry points such as enqueueCmd, requeueCmd, cancelAsync and onHostDisconnected
 * pass queue work to the worker looper through runOnWorker, while listener callbacks go to the
 * main or worker handler each command asks for. PacketHandler subclasses, found through
 * commandTable by a packet's leading fields, rewrite or suppress packets in both directions. A
 * GET,0 reply fills deviceInfo, which shapes SET,18 output and watch-face compat info; a find-me
 * alerter mirrors LE profile events as simulated SET,40 packets, and a nested pusher streams
 * watch-face files as numbered SETNEW,2 chunks.
 */
package com.valbelia.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;
import androidx.core.util.Consumer;

import com.obvelio.fundo.Cmd;
import com.obvelio.fundo.Conn;
import com.obvelio.fundo.ParseUtils;
import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.WatchFace.WatchFacePusher;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;
import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.HexUtils;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;
import com.mediatek.leprofiles.LocalBluetoothLEManager;
import com.mediatek.leprofiles.PxpFmStatusChangeListener;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.leprofiles.fmppxp.FmpServerAlerter;
import com.mediatek.wearable.Controller;
import com.mediatek.wearable.WearableManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance per process through getInstance; as a Conn it accepts packets, raw bytes, text or
 * ready commands, and every one of these paths ends in enqueueCmd.
 */
public class ExcdController extends Controller implements Conn {

    private static final String TAG                     = "EXCDController";
    private static final String TAG_CONTROLLER          = "EXCDController";
    /**
     * Increasing counter that queueCmd stamps into each command's timeoutMillis; the comparator
     * uses it for first-in-first-out order within a priority, so two equal-priority commands
     * stamped 5 and 6 leave in that order.
     */
    private static final     AtomicLong                           sequence     = new AtomicLong(    );
    /**
     * Nested lookup table for findHandler: the top level is keyed by a packet's field 0, and each
     * value is either a PacketHandler or another map keyed by the next field. The static block
     * fills it once.
     */
    private static final Map<String, Object>               commandTable = new HashMap<>();

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built
     * controller to other threads.
     */
    private static volatile ExcdController instance;
    /**
     * A field initializer, so the FmpAlerter constructor registers its find-me status listener
     * before the constructor body hands the alerter to LocalBluetoothLEManager.
     */
    private final FmpAlerter fmpAlerter = new FmpAlerter();
    /**
     * 等待执行的 pendingQueue
     */
    private final Queue<MtkCommand> pendingQueue  = new PriorityQueue<>(
            8, new Comparator<MtkCommand>() {
        @Override
        public int compare(MtkCommand o1, MtkCommand o2) {
            // Higher priority sorts first; among equal priorities the smaller timeoutMillis, which
            // queueCmd sets from sequence, comes first. With o1 at priority 1 and o2 at 3, 3 - 1 =
            // 2 is positive, so o2 is placed ahead.
            int result = o2.getPriority() - o1.getPriority();
            if (result != 0) {
                return result;
            }
            if (o1.getTimeoutMillis() > o2.getTimeoutMillis()) {
                return 1;
            } else if (o1.getTimeoutMillis() == o2.getTimeoutMillis()) {
                return 0;
            }
            return -1;
        }
    });
    /**
     * 按回复包类型登记的、等待回复的 cmd
     */
    private final Map<Class<? extends MtkPkt>, LinkedList<MtkCommand>> cmdsByPktType
            = new HashMap<>();
    /**
     * 已发送的cmd,等待回复
     */
    private final List<MtkCommand> sentCmds = new LinkedList<>();
    /**
     * Supplies loopers, context and link state, and receives every packet that is delivered to the
     * app.
     */
    private final ExcdHost host;
    private final Context context;
    /**
     * Handlers bound to the host's loopers: queue processing and timeouts run on workHandler,
     * while mainHandler runs callbacks of commands marked callbackOnMainThread and all watch-face
     * compat callbacks.
     */
    private final HandlerBase<ExcdController> mainHandler;
    private final HandlerBase<ExcdController> workHandler;
    /**
     * 当前执行的cmd
     */
    private MtkCommand       currentCmd;
    /**
     * Last parsed GET,0 reply. It stays null until the first reply, is kept across disconnects,
     * and is read by SettingsSetHandler and by the compat-info code.
     */
    private DeviceSettings   deviceInfo;
    /**
     * Set on connect and cleared by the next GET,0 reply, whose raw bytes are then given a
     * _first_init_ prefix.
     */
    private boolean          firstInit;
    /**
     * Created by the first pushWatchFace call and reused afterwards; failPendingCmds tells it
     * about disconnects.
     */
    private ExcdWatchFacePusher  watchFacePusher;
    /**
     * Callers waiting for compat info. The list is non-null only while a GETNEW,1 query is
     * outstanding, is guarded by this, and is reset to null when the answer is delivered.
     */
    private List<Consumer<WatchFaceCompatInfo>> watchFaceCallbacks;


    static {
        {
            // GET,0 replies go to DeviceInfoGetHandler.
            Map<String, Object> handlers = new HashMap<>();
            commandTable.put("GET", handlers);
            handlers.put("0", new DeviceInfoGetHandler());
        }

        {
            // SET,18, SET,40 and SET,44 packets each map to their own handler, keyed by field 1.
            Map<String, Object> handlers = new HashMap<>();
            commandTable.put("SET", handlers);
            handlers.put("18", new SettingsSetHandler());
            handlers.put("40", new FindMeSetHandler());
            handlers.put("44", new LanguageHandler());
        }

        {
            // Three-level entry: RET,SET,40 packets reach ReceiveFilterHandler.
            Map<String, Object> ret = new HashMap<>();
            commandTable.put("RET", ret);
            {
                Map<String, Object> set = new HashMap<>();
                ret.put("SET", set);
                set.put("40", new ReceiveFilterHandler());
            }
        }
    }

    /**
     * Sends incoming RET,SET,40 packets through the find-me alerter; returning null hides a packet
     * that the alerter has already simulated for the host.
     */
    private static class ReceiveFilterHandler extends PacketHandler {
        @Override
        protected MtkPkt transformIncoming(ExcdController ctrl, MtkPkt resp) {
            if (ctrl.fmpAlerter.onReceiveRetSet40(resp.text)) {

                return null;
            }

            return super.transformIncoming(ctrl, resp);
        }
    }



    /**
     * Replaces a SET,44 request with a separate header-and-body send made outside the queue.
     */
    private static class LanguageHandler extends PacketHandler {
        @Override
        protected MtkPkt transformOutgoing(ExcdController ctrl, MtkPkt cmd) {
            // Example: SET,44,en sends the header language mtk_language 1 0 2 followed by the
            // bytes of en. Returning null makes sendCmd finish the command at once, without
            // waiting for a reply.
            if (cmd.fields.length > 2) {
                String lang = cmd.fields[2];
                String exp = "language mtk_language 1 0 " + lang.length() + " ";
                Log.i(TAG, "send conv: " + cmd.getText() + " -> " + exp + lang);
                ctrl.send(exp, lang.getBytes(), false, false, 0);
                return null;
            }
            return super.transformOutgoing(ctrl, cmd);
        }
    }

    /**
     * Private, so getInstance is the only way to build it. It keeps the application context
     * instead of the host's own context.
     */
    private ExcdController(ExcdHost host) {
        super(TAG, 9);

        this.host = host;
        this.context = host.getContext().getApplicationContext();

        mainHandler = new HandlerBase<>(host.mainLooper(), this);
        workHandler = new HandlerBase<>(host.workLooper(), this);

        // Registers fmpAlerter with the LE manager as its customized alerter.
        LocalBluetoothLEManager.getInstance().setCustomizedAlerter(fmpAlerter);
    }

    /**
     * Double-checked singleton: the first call builds the controller with its host. Later calls
     * return that instance and ignore their host argument.
     */
    public static ExcdController getInstance(ExcdHost host) {
        if (instance == null) {
            synchronized (ExcdController.class) {
                if (instance == null) {
                    instance = new ExcdController(host);
                }
            }
        }
        return instance;
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * 发送 cmd 命令
     * @param cmd
     */
    public void enqueueCmd(MtkCommand cmd) {
        // A null command, or one without a request packet, is dropped silently. setConnection runs
        // on the caller's thread, and the queue insert runs on the worker.
        if (cmd == null || cmd.requestPkt == null) {
            return;
        }

        cmd.setConnection(this);
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                queueCmd(cmd);
            }
        });
    }

    @Override
    public void onConnectionStateChange(int newState) {
        super.onConnectionStateChange(newState);
    }

    // 拦截从设备收到的数据
    @Override
    public void onReceive(final byte[] data) {
        // The base class processes the data first; the frames parsed below decide whether this
        // controller also handles it.
        super.onReceive(data);
        Log.v(TAG, "super.recv: " + HexUtils.toHexString(data));

        // One-element array used as a cursor. Each extractFrame call starts just past chrIdx[0]
        // and leaves it on the separator that ended the frame, so the initial -1 starts at index
        // 0.
        int[] chrIdx = {-1};
        byte[] header, tag, resultId, resultData, pedoData;

        // Frames are split on spaces, and each later frame is read only if the one before it was
        // found. Example: for the bytes A B 3 x y, header is A, tag is B, resultId is 3,
        // resultData is x, and y, after the separator that ends x, becomes pedoData.
        header = extractFrame(data, chrIdx);
        tag = (header != null) ? extractFrame(data, chrIdx) : null;

        // skip if a controller of this cmd type has registered for the tag
        if (tag != null) {
            // The tag is trimmed because a frame keeps extra separators when several spaces follow
            // it.
            String s = new String(tag, ParseUtils.UTF8_CHARSET).trim();
            // If any registered controller of command type 9, the type this controller passes to
            // super, lists this tag among its receiver tags, processing stops here.
            for (Controller c : (HashSet<Controller>) WearableManager.getInstance().getControllers()) {
                if (c.getCmdType() != 9) {
                    continue;
                }

                HashSet<String> receiverTags = c.getReceiverTags();
                if (receiverTags != null && receiverTags.size() > 0) {
                    if (receiverTags.contains(s)){
                        return;
                    }
                }
            }
        }

        resultId = (tag != null) ? extractFrame(data, chrIdx) : null;
        resultData = (resultId != null) ? extractFrame(data, chrIdx) : null;
        // pedoData is everything after the separator that ended resultData. When that separator is
        // the last byte, pedoData is an empty array rather than null.
        if (resultData != null && chrIdx[0] < data.length) {
            pedoData = new byte[data.length - (chrIdx[0] + 1)];
            System.arraycopy(data, chrIdx[0] + 1, pedoData, 0, pedoData.length);
        } else {
            pedoData = null;
        }

        // Copied into final locals so the runnable can capture them; dispatchReceived then handles
        // them on the worker.
        final byte[] html = header, prefixB = tag, bodyStr = resultId, bodyB = resultData;
        final byte[] extra = pedoData;
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                dispatchReceived(data, html, prefixB, bodyStr, bodyB, extra);
            }
        });
    }

    @Override
    public Cmd postCmd(byte[] v) {
        // Null or empty input, and any throwable from MtkPkt.Factory, give null and queue nothing.
        if (v == null || v.length == 0) {
            return null;
        }

        MtkPkt pkt;
        try {
            pkt = MtkPkt.Factory.valueOf(v);
        } catch (Throwable e) {
            return null;
        }

        return postCmd(pkt);
    }

    @Override
    public void send(String header, byte[] v, boolean maybe, boolean isSyncData, int maxSize) {
        // Every send is logged. A throwable from the base send is logged and swallowed, so sendCmd
        // carries on as if the packet went out, and a waiting command fails only when its timeout
        // fires.
        Log.v(TAG, "super.send: " + header + HexUtils.toHexString(v));
        try {
            super.send(header, v, maybe, isSyncData, maxSize);
        } catch (Throwable e2) {
            Log.w(TAG, "send " + e2, e2);
        }
    }

    @Override
    public void tearDown() {
        super.tearDown();
    }

    /**
     * Posts r to the main handler and ignores null; postToMain below does exactly the same.
     */
    private void postMain(Runnable r) {
        if (r == null) {
            return;
        }

        mainHandler.post(r);
    }

    private void postToMain(Runnable r) {
        if (r == null) {
            return;
        }

        mainHandler.post(r);
    }

    /**
     * Runs r inline when the caller is already on the worker looper, and posts it otherwise. Work
     * started on the worker therefore finishes before the call returns and keeps its order without
     * an extra hop.
     */
    private void runOnWorker(Runnable r) {
        if (r == null) {
            return;
        }

        if (Looper.myLooper() != workHandler.getLooper()) {
            workHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Removes a command from all bookkeeping and marks it END, which turns later finishCmd or
     * failCmd calls for it into no-ops. Returns true only when it was currentCmd, which tells the
     * caller that the queue slot is now free.
     */
    private boolean removeCmd(MtkCommand cmd) {
        cmd.state = Cmd.State.END;

        // Uses the packet that was actually sent, so the response classes registered for it in
        // sendCmd are the ones removed. Falls back to the request when no outgoing packet was
        // produced.
        MtkPkt pkt = cmd.responsePkt;
        if (pkt == null) {
            pkt = cmd.requestPkt;
        }
        boolean removeSentFlag = false;
        // Only commands with a positive timeout were registered in cmdsByPktType, so other
        // commands skip this lookup. Empty lists are removed, so a null from get means nothing is
        // waiting on that class.
        if (cmd.sendTime != null && cmd.sendTime > 0) {
            for (Class<? extends MtkPkt> clz : pkt.getClasses()) {
                LinkedList<MtkCommand> que = cmdsByPktType.get(clz);
                if (que == null) {
                    continue;
                }

                Iterator<MtkCommand> iterator = que.iterator();
                while (iterator.hasNext()) {
                    MtkCommand tmp = iterator.next();
                    if (cmd == tmp) {
                        iterator.remove();
                        break;
                    }
                }

                if (que.isEmpty()) {
                    cmdsByPktType.remove(clz);
                }
            }
        }

        // When cmd is found, the inner iterator removes entries from the head of sentCmds up to
        // and including cmd, so commands sent before it also leave sentCmds.
        for (MtkCommand tmp : sentCmds) {
            if (cmd == tmp) {
                Iterator<MtkCommand> iterator = sentCmds.iterator();
                while (iterator.hasNext()) {
                    tmp = iterator.next();
                    iterator.remove();
                    if (tmp == cmd) {
                        break;
                    }
                }
                break;
            }
        }

        // Cancels the pending timeout so that a command which has already ended is not failed
        // later.
        if (cmd.timeoutTask != null) {
            cancelWorker(cmd.timeoutTask);
        }

        if (cmd == currentCmd) {
            currentCmd = null;
            removeSentFlag = true;
        }

        return removeSentFlag;
    }

    /**
     * Tells the listener that the command is about to go out, on the main or worker handler as the
     * command asks.
     */
    private void notifyPreSend(final MtkCommand cmd) {
        final Cmd.Listener listener = cmd.getListener();
        if (listener != null) {
            HandlerBase<ExcdController> handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onPreSend(ExcdController.this, cmd);
                }
            });
        }
    }

    /**
     * Called by the host on disconnect. The alerter stops at once, and pending commands are failed
     * on the worker.
     */
    void onHostDisconnected() {
        fmpAlerter.disable();
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                failPendingCmds();
            }
        });
    }

    private void postWorkerDelayed(Runnable r, long delayMills) {
        if (r == null) {
            return;
        }

        workHandler.postDelayed(r, delayMills);
    }

    /**
     * Fails every command still waiting in pendingQueue with an IOException. Compat callbacks
     * receive info built from deviceInfo alone, and the pusher is told before the queue is failed.
     * Commands already sent stay registered until their reply or their timeout task arrives.
     */
    private void failPendingCmds() {
        notifyWatchFaceCompatInfo(null);
        ExcdWatchFacePusher pusher;
        synchronized (this) {
            pusher = watchFacePusher;
        }
        if (pusher != null) {
            pusher.onDisconnected();
        }

        // The queue is copied and cleared before anything is failed, because each failCmd calls
        // execNext, which would otherwise poll and send the next command that is about to be
        // failed.
        List<MtkCommand> cmds = new ArrayList<>(pendingQueue);
        pendingQueue.clear();
        for (MtkCommand cmd : cmds) {
            failCmd(cmd, new IOException("disconnected"));
        }
    }

    /**
     * Resets the alerter and sets firstInit. When the host reports a link, it queues GET,0 so
     * deviceInfo is refreshed for the new connection.
     */
    void onHostConnected() {
        fmpAlerter.enable();

        firstInit = true;

        if (host.isConnected()) {
            postCmd("GET,0");
        }
    }

    /**
     * Removes a posted runnable from the worker handler; a null runnable is ignored.
     */
    private void cancelWorker(Runnable r) {
        if (r == null) {
            return;
        }
        workHandler.removeCallbacks(r);
    }

    /**
     * Runs r inline only for a zero or negative delay on the worker looper. Every other case is
     * posted with the delay, so a call from another thread always goes through the handler.
     */
    private void runWorkerDelayed(final Runnable r, long delayMills) {
        if (r == null) {
            return;
        }

        if (delayMills <= 0 && Looper.myLooper() == workHandler.getLooper()) {
            r.run();
        } else {
            workHandler.postDelayed(r, delayMills);
        }
    }

    // ---- host methods ----

    private void simulateReceiveText(final String text) {
        // Encodes the text as UTF-8 on the worker and passes it to simulateReceive; a failure is
        // only logged.
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = text.getBytes(ParseUtils.UTF8_CHARSET);
                    simulateReceive(data, text);
                } catch (Throwable e) {
                    Log.w(TAG, "simulateReceive " + text + " failure: " + e, e);
                }
            }
        });
    }

    /**
     * Same path for bytes that already exist; the text passed along is their UTF-8 decoding.
     */
    private void simulateReceiveBytes(final byte[] data) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    simulateReceive(data, new String(data, ParseUtils.UTF8_CHARSET));
                } catch (Throwable e) {
                    Log.w(TAG, "simulateReceive " + Arrays.toString(data) + " failure: " + e, e);
                }
            }
        });
    }

    /**
     * Completes a command successfully, at most once: a command already in END returns at once.
     */
    private void finishCmd(final MtkCommand cmd) {
        final List<Pkt> depends;

        if (cmd.state == Cmd.State.END) {
            return;
        }

        Log.d(TAG, cmd.requestPkt.getText() + " done");
        // removeCmd runs before the listener is scheduled and before execNext, so currentCmd is
        // already free when the next command is polled.
        final boolean currentReq = removeCmd(cmd);

        Cmd.Listener listener = cmd.getListener();
        if (listener != null) {
            // The listener's dependent list holds the handler's version of the reply, or is empty
            // when there was no reply or the handler dropped it.
            depends = new ArrayList<>();
            if (cmd.resultPkt != null) {
                depends.add(cmd.resultPkt);
            }
            HandlerBase<ExcdController> handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onDone(ExcdController.this, cmd, depends);
                }
            });
        }

        // If the finished command held the slot and its request is special, the next command is
        // polled 200 ms later on the worker. Otherwise polling continues at once.
        if (currentReq && cmd.requestPkt.isSpecial()) {
            Log.d(TAG, cmd.requestPkt.getText() + " shouldWaitOfferRetCmdOnDone, wait 200ms to execNext");
            runWorkerDelayed(() -> execNext(false), 200);
        } else {
            execNext(false);
        }
    }

    /**
     * Removes and re-offers a pending command, so the priority heap places it again by its current
     * priority and sequence stamp. Commands that are not in the queue are left alone.
     */
    void requeueCmd(final MtkCommand cmd) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (pendingQueue.remove(cmd)) {
                    pendingQueue.offer(cmd);
                }
            }
        });
    }

    /**
     * Main-looper counterpart of runWorkerDelayed: inline only for a zero or negative delay on the
     * main looper, posted otherwise.
     */
    private void runMainDelayed(Runnable r, long delayMills) {
        if (r == null) {
            return;
        }

        if (delayMills <= 0 && Looper.myLooper() == mainHandler.getLooper()) {
            r.run();
        } else {
            mainHandler.postDelayed(r, delayMills);
        }
    }

    /**
     *将 Runnable 加入Queue中去
     * @param r 异步执行
     */
    private void postWorker(Runnable r) {
        // Always posts, even from the worker itself, so r runs after the work already queued
        // there.
        if (r == null) {
            return;
        }

        workHandler.post(r);
    }

    /**
     * Rebuilds SET,18 so that the field count and separator match the protocol version stored in
     * deviceInfo.
     */
    private static class SettingsSetHandler extends PacketHandler {
        @Override
        protected MtkPkt transformOutgoing(ExcdController ctrl, MtkPkt cmd) {
            String[] oArgs = cmd.fields;
            StringBuilder sb = new StringBuilder("SET,18,");
            DeviceSettings d = ctrl.deviceInfo;
            String sep;
            int maxField;
            // The version rules apply only when the GET,0 reply had a parsed doubleB and no
            // extraIntH; otherwise seven fields joined by | are sent. With doubleB 2.024 the
            // result is three fields joined by |, with 2.022 three fields joined by commas, and
            // below 2.022 a single field.
            if (d != null && d.extraIntH == null && d.doubleB != null) {
                maxField = 7;
                if (d.doubleB < 2.025) {
                    maxField = 3;
                }
                if (d.doubleB < 2.023) {
                    sep = ",";
                } else {
                    sep = "|";
                }
                if (d.doubleB < 2.022) {
                    maxField = 1;
                }
            } else {
                maxField = 7;
                sep = "|";
            }

            String[] nArgs;
            int base;
            // Values may arrive packed into field 2 separated by |, or as separate comma fields
            // starting at index 2; base points to the first value in either case. fields[2] must
            // exist.
            if (oArgs[2].contains("|")) {
                base = 0;
                nArgs = oArgs[2].split("\\|", -1);
            } else {
                base = 2;
                nArgs = oArgs;
            }
            // Missing or empty values are sent as 0. Example: SET,18,5|6 with three fields and |
            // becomes SET,18,5|6|0, and SET,18,5,6,7 with one field becomes SET,18,5.
            for (int fIdx = 0; fIdx < maxField; ++fIdx) {
                String val = "";
                if (fIdx + base < nArgs.length) {
                    val = nArgs[fIdx + base];
                }
                if (val.isEmpty()) {
                    val = "0";
                }
                String fSep = "";
                if (fIdx != 0) {
                    fSep = sep;
                }
                sb.append(fSep).append(val);
            }
            // The rebuilt text is parsed into a new packet, so sendCmd logs it as a compat rewrite
            // and sends it in place of the request.
            MtkPkt cmdEx = MtkPkt.Factory.valueOf(sb.toString());
            return cmdEx;
        }
    }

    /**
     * Connects SET,40 in both directions to the find-me alerter: outgoing commands drive the LE
     * find-me target, and incoming ones may be dropped as duplicates of simulated packets.
     */
    private static class FindMeSetHandler extends PacketHandler {
        @Override
        protected MtkPkt transformIncoming(ExcdController ctrl, MtkPkt resp) {
            if (ctrl.fmpAlerter.onReceiveSet40(resp.text)) { // filter out res if needed
                return null;
            }
            return super.transformIncoming(ctrl, resp);
        }

        @Override
        protected MtkPkt transformOutgoing(ExcdController ctrl, MtkPkt cmd) {
            // The alerter acts on the request text; the packet itself is sent unchanged.
            ctrl.fmpAlerter.applyFindMeSet(cmd.text);
            return super.transformOutgoing(ctrl, cmd);
        }
    }

    /**
     * Wraps bytes in the same prefix, decimal length and space used for framing, then passes them
     * straight to the host through deliverRaw. This skips dispatchReceived, so handlers and
     * command matching do not see simulated packets. Example: a 12-byte text is delivered as the
     * prefix, 12, a space and the text, with the text bytes as the parsed part.
     */
    private void simulateReceive(byte[] rawB, final String normalText) {
        byte[] data;
        try {
            byte[] lenB = Integer.toString(rawB.length).getBytes(ParseUtils.UTF8_CHARSET);
            byte[] prefix = MtkPkt.PEDOMETER_PREFIX_BYTES;
            data = new byte[prefix.length + lenB.length + 1 + rawB.length];
            System.arraycopy(prefix, 0, data, 0, prefix.length);
            System.arraycopy(lenB, 0, data, prefix.length, lenB.length);
            data[prefix.length + lenB.length] = ' ';
            System.arraycopy(rawB, 0, data, prefix.length + lenB.length + 1, rawB.length);

            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    deliverRaw(data, rawB, normalText);
                }
            });
        } catch (Throwable e) {
            Log.w(TAG, "simulateReceive " + normalText + " failure: " + e, e);
        }
    }

    /**
     * Single path to the host for everything received or simulated.
     */
    private void deliverRaw(byte[] data, @Nullable byte[] extra, @Nullable String tag) {
        host.onRawReceived(data, extra, tag);
    }

    // 按协议版本解析 GET,0 返回的设备信息
    private static class DeviceInfoGetHandler extends PacketHandler {
        /**
         * Each comma field is stored both raw and parsed. fields[2] becomes textA and fields[3]
         * the version doubleB, which selects the layout of every later field. A non-numeric
         * version is logged and leaves doubleB null, so only textA and textC are filled.
         */
        @Override
        protected MtkPkt transformIncoming(ExcdController ctrl, MtkPkt resp) {
            String[] args = resp.fields;
            DeviceSettings d = new DeviceSettings();

            if (args.length > 2) {
                d.textA = args[2];
            }

            if (args.length > 3) {
                try {
                    d.doubleB = Double.parseDouble(args[3]);
                } catch (Throwable e) {
                    Log.e(TAG, "device protocol version (" + args[3] + ") format error");
                }
                d.textC = args[3];
            }

            // Field positions depend on three version bands: doubleB below 1.1; from 1.1 to below
            // 2.0, which also covers a reply of up to 2.01 with exactly 14 fields; and everything
            // else. A few positions add finer splits at 1.091 and for up to 2.01 with 10 fields.
            if (d.doubleB != null) {
                int idx = 4;
                if (args.length > idx) {
                    // Example: version 1.05 stores field 4 as intF and textG and, being below
                    // 1.091, field 5 as intN and textO. Version 1.5 keeps field 4 as textE, which
                    // is decoded into detailD at the end, and splits field 5 on |.
                    if (d.doubleB < 1.1) {
                        d.intF = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.textG = args[idx];
                    } else {
                        d.textE = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 1.1) {
                        if (d.doubleB < 1.091) {
                            d.intN = ParseUtils.parseIntegerOrNull(args[idx]);
                            d.textO = args[idx];
                        } else {
                            d.intR = ParseUtils.parseIntegerOrNull(args[idx]);
                            d.textS = args[idx];
                        }
                    } else {
                        // The split uses limit -1 so that empty trailing parts still count. Each
                        // part is stored only when it is present, so 3|0 sets intJ to 3 and intL
                        // to 0 and leaves the rest null.
                        String[] v5 = args[idx].split("\\|", -1);
                        if (v5.length > 0) {
                            d.intJ = ParseUtils.parseIntegerOrNull(v5[0]);
                            d.textK = v5[0];
                        }
                        if (v5.length > 1) {
                            d.intL = ParseUtils.parseIntegerOrNull(v5[1]);
                            d.textM = v5[1];
                        }
                        if (v5.length > 2) {
                            d.longB = ParseUtils.parseLongOrNull(v5[2]);
                            d.stringC = v5[2];
                        }
                        if (v5.length > 3) {
                            Integer v12 = ParseUtils.parseIntegerOrNull(v5[3]);
                            d.booleanJ = (v12 != null) ? (v12 != 0) : null;
                            d.stringK = v5[3];
                        }
                        if (v5.length > 4) {
                            d.integerL = ParseUtils.parseIntegerOrNull(v5[4]);
                            d.stringM = v5[4];
                        }
                        if (v5.length > 5) {
                            d.floatN = ParseUtils.parseFloatOrNull(v5[5]);
                            d.stringO = v5[5];
                        }
                        if (v5.length > 6) {
                            d.doubleD = ParseUtils.parseDoubleOrNull(v5[6]);
                            d.stringE = v5[6];
                        }
                        if (v5.length > 7) {
                            d.doubleF = ParseUtils.parseDoubleOrNull(v5[7]);
                            d.stringG = v5[7];
                        }
                        if (v5.length > 8) {
                            d.longH = ParseUtils.parseLongOrNull(v5[8]);
                            d.stringI = v5[8];
                        }
                        if (v5.length > 9) {
                            d.dateP = ParseUtils.parseDate(v5[9], ParseUtils.dateFormat);
                            d.stringQ = v5[9];
                        }
                    }
                }

                idx++;
                // Field 6 is read only from version 1.1 upward; below that idx simply moves on.
                if (args.length > idx && !(d.doubleB < 1.1)) {
                    String[] v0 = args[idx].split("\\|", -1);
                    if (v0.length > 0) {
                        d.intR = ParseUtils.parseIntegerOrNull(v0[0]);
                        d.textS = v0[0];
                    }
                    if (v0.length > 1) {
                        d.intT = ParseUtils.parseIntegerOrNull(v0[1]);
                        d.textU = v0[1];
                    }
                    if (v0.length > 2) {
                        d.textV = v0[2];
                    }
                    if (v0.length > 3) {
                        d.textW = v0[3];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 1.1) {
                        d.intX = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.textY = args[idx];
                    } else if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        Integer v13 = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.sleepRecord = new DeviceSettings.SleepRecord();
                        // An unparsable value still creates sleepRecord but leaves its fields
                        // unset.
                        if (v13 != null) {
                            d.sleepRecord . enabledA = (v13 !=  0);
                            d.sleepRecord . countD = v13;
                        }
                        d.stringS = args[idx];
                    } else {
                        d.intZ = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringA = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 1.1) {
                        d.intH = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.textI = args[idx];
                    } else if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        d.intZ = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringA = args[idx];
                    } else if (d.doubleB <= 2.01 && args.length == 10) {
                        d.stringX = args[idx];
                    } else {
                        // Example: 1|8|a|b sets enabledA to true and countD to 8, and parses the
                        // parts a and b with hourMinuteFormat.
                        d.sleepRecord = new DeviceSettings.SleepRecord();
                        String[] v0 = args[idx].split("\\|", -1);
                        if (v0.length > 0) {
                            Integer v3 = ParseUtils.parseIntegerOrNull(v0[0]);
                            d.sleepRecord . enabledA = (v3 != null) ? (v3 != 0) : null;
                        }
                        if (v0.length > 1) {
                            d.sleepRecord . countD = ParseUtils.parseIntegerOrNull(v0[1]);
                        }
                        if (v0.length > 2) {
                            d.sleepRecord . dateB = ParseUtils.parseDate(v0[2], ParseUtils.hourMinuteFormat);
                        }
                        if (v0.length > 3) {
                            d.sleepRecord . dateC = ParseUtils.parseDate(v0[3], ParseUtils.hourMinuteFormat);
                        }
                        d.stringS = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 1.1) {
                        if (d.doubleB < 1.091) {
                            d.intP = ParseUtils.parseIntegerOrNull(args[idx]);
                            d.textQ = args[idx];
                        }
                    } else if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        d.integerT = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringU = args[idx];
                    } else if (d.doubleB <= 2.01 && args.length == 10) {
                        d.stringY = args[idx];
                    } else {
                        String[] v0 = args[idx].split("\\|", -1);
                        if (v0.length > 0) {
                            d.longB = ParseUtils.parseLongOrNull(v0[0]);
                            d.stringC = v0[0];
                        }
                        if (v0.length > 1) {
                            Integer v13 = ParseUtils.parseIntegerOrNull(v0[1]);
                            d.booleanJ = (v13 != null) ? (v13 != 0) : null;
                            d.stringK = v0[1];
                        }
                        if (v0.length > 2) {
                            d.integerL = ParseUtils.parseIntegerOrNull(v0[2]);
                            d.stringM = v0[2];
                        }
                        if (v0.length > 3) {
                            d.floatN = ParseUtils.parseFloatOrNull(v0[3]);
                            d.stringO = v0[3];
                        }
                        if (v0.length > 4) {
                            d.doubleD = ParseUtils.parseDoubleOrNull(v0[4]);
                            d.stringE = v0[4];
                        }
                        if (v0.length > 5) {
                            d.doubleF = ParseUtils.parseDoubleOrNull(v0[5]);
                            d.stringG = v0[5];
                        }
                        if (v0.length > 6) {
                            d.longH = ParseUtils.parseLongOrNull(v0[6]);
                            d.stringI = v0[6];
                        }
                        if (v0.length > 7) {
                            d.dateP = ParseUtils.parseDate(v0[7], ParseUtils.dateFormat);
                            d.stringQ = v0[7];
                        }
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 1.1) {
                        d.textE = args[idx];
                    } else if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        d.integerV = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringW = args[idx];
                    } else {
                        d.integerT = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringU = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        d.stringX = args[idx];
                    } else {
                        d.integerZ = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.extraTextA = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 2.0 || (d.doubleB <= 2.01  && args.length == 14)) {
                        d.stringY = args[idx];
                    } else {
                        d.integerV = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.stringW = args[idx];
                    }
                }

                idx++;
                if (args.length > idx) {
                    if (d.doubleB < 2.0) {
                        Integer v0 = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.extraFlagB = (v0 != null) ? (v0 != 0) : null;
                        d.extraTextC = args[idx];
                    } else if (d.doubleB <= 2.01 && args.length == 14) {
                        d.integerZ = ParseUtils.parseIntegerOrNull(args[idx]);
                        d.extraTextA = args[idx];
                    } else {
                        d.stringX = args[idx];
                    }
                }

                // Fields 14 and later exist only in the layout for version 2.0 and above, and are
                // read by fixed index.
                if (args.length > 14 && d.doubleB >= 2.0) {
                    d.stringY = args[14];
                }

                if (args.length > 15 && d.doubleB >= 2.0) {
                    d.extraIntD = ParseUtils.parseIntegerOrNull(args[15]);
                    d.extraTextE = args[15];
                }

                if (args.length > 16 && d.doubleB >= 2.0) {
                    d.extraIntF = ParseUtils.parseIntegerOrNull(args[16]);
                    d.extraTextG = args[16];
                }

                if (args.length > 17 && d.doubleB >= 2.0) {
                    // extraIntH also turns off the SettingsSetHandler version rules and becomes
                    // the hash in watch-face compat info.
                    d.extraIntH = ParseUtils.parseIntegerOrNull(args[17]);
                    d.extraTextI = args[17];
                }

                if (args.length > 18 && d.doubleB >= 2.0) {
                    d.extraTextJ = args[18];
                }

                if (args.length > 19 && d.doubleB >= 2.0) {
                    // Field 19 is split on |: part 0 is an on flag, parts 1 and 2 and then parts 3
                    // and 4 are joined as hour:minute pairs, and part 5 is a count. Example:
                    // 1|7|30|8|0|5 parses 7:30 and 8:0 and sets countD to 5. A pair with either
                    // half unparsable leaves its date null.
                    d.alarmRecord = new DeviceSettings.AlarmRecord();
                    String[] v0 = args[19].split("\\|", -1);
                    if (v0.length > 0) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[0]);
                        d.alarmRecord.enabledA = (v2 != null) ? (v2 != 0) : null;
                    }
                    Integer v2, v3;
                    if (v0.length > 1) {
                        v2 = ParseUtils.parseIntegerOrNull(v0[1]);
                    } else {
                        v2 = null;
                    }
                    if (v0.length > 2) {
                        v3 = ParseUtils.parseIntegerOrNull(v0[2]);
                    } else {
                        v3 = null;
                    }
                    if (v2 != null && v3 != null) {
                        d.alarmRecord.dateB = ParseUtils.parseDate(v2 + ":" + v3, ParseUtils.hourMinuteFormat);
                    }
                    if (v0.length > 3) {
                        v2 = ParseUtils.parseIntegerOrNull(v0[3]);
                    } else {
                        v2 = null;
                    }
                    if (v0.length > 4) {
                        v3 = ParseUtils.parseIntegerOrNull(v0[4]);
                    } else {
                        v3 = null;
                    }
                    if (v2 != null && v3 != null) {
                        d.alarmRecord.dateC = ParseUtils.parseDate(v2 + ":" + v3, ParseUtils.hourMinuteFormat);
                    }
                    if (v0.length > 5) {
                        d.alarmRecord.countD = ParseUtils.parseIntegerOrNull(v0[5]);
                    }
                    d.extraTextL = args[19];
                }

                if (args.length > 20 && d.doubleB >= 2.0) {
                    d.heartRateRecord = new DeviceSettings.HeartRateRecord();
                    String[] v0 = args[20].split("\\|", -1);
                    if (v0.length > 0) {
                        d.heartRateRecord . countD = ParseUtils.parseIntegerOrNull(v0[0]);
                    }
                    if (v0.length > 1) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[1]);
                        d.heartRateRecord . enabledA = (v2 != null) ? (v2 != 0) : null;
                    }
                    if (v0.length > 2) {
                        d.heartRateRecord . dateB = ParseUtils.parseDate(v0[2], ParseUtils.hourMinuteFormat);
                    }
                    if (v0.length > 3) {
                        d.heartRateRecord . dateC = ParseUtils.parseDate(v0[3], ParseUtils.hourMinuteFormat);
                    }
                    d.extraTextN = args[20];
                }

                if (args.length > 21 && d.doubleB >= 2.0) {
                    d.featureFlags = new DeviceSettings.FeatureFlags();
                    String[] v0 = args[21].split("\\|", -1);
                    if (v0.length > 0) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[0]);
                        d.featureFlags . enabledA = (v2 != null) ? (v2 != 0) : null;
                    }
                    if (v0.length > 1) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[1]);
                        d.featureFlags . enabledB = (v2 != null) ? (v2 != 0) : null;
                    }
                    if (v0.length > 2) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[2]);
                        d.featureFlags . enabledC = (v2 != null) ? (v2 != 0) : null;
                    }
                    if (v0.length > 3) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[3]);
                        d.featureFlags . enabledD = (v2 != null) ? (v2 != 0) : null;
                    }
                    if (v0.length > 4) {
                        Integer v2 = ParseUtils.parseIntegerOrNull(v0[4]);
                        d.featureFlags . enabledE = (v2 != null) ? (v2 != 0) : null;
                    }
                    d.extraTextP = args[21];
                }

                if (args.length > 22 && d.doubleB >= 2.0) {
                    d.extraIntQ = ParseUtils.parseIntegerOrNull(args[22]);
                    d.extraTextR = args[22];
                }

                if (args.length > 23 && d.doubleB >= 2.0) {
                    Integer v0 = ParseUtils.parseIntegerOrNull(args[23]);
                    d.extraFlagS = (v0 != null) ? (v0 != 0) : null;
                    d.extraTextT = args[23];
                }

                if (args.length > 24 && d.doubleB >= 2.0) {
                    d.extraIntU = ParseUtils.parseIntegerOrNull(args[24]);
                    d.extraTextV = args[24];
                }

                // textE comes from field 4 for version 1.1 and above, or from field 9 below that,
                // and becomes detailD. Example: 1|100|50 gives enabledA true, countB 100 and
                // countC 50, which notifyWatchFaceCompatInfo uses as fallback storage and
                // remaining values.
                if (d.textE != null) {
                    d.detailD = new DeviceSettings.StepRecord();
                    String[] sr0 = d.textE.split("\\|", -1);
                    if (sr0.length > 0) {
                        Integer bi9 = ParseUtils.parseIntegerOrNull(sr0[0]);
                        d.detailD . enabledA = (bi9 != null) ? (bi9 != 0) : null;
                    }
                    if (sr0.length > 1) {
                        d.detailD . countB = ParseUtils.parseIntegerOrNull(sr0[1]);
                    }
                    if (sr0.length > 2) {
                        d.detailD . countC = ParseUtils.parseIntegerOrNull(sr0[2]);
                    }
                }
            }

            // Stored before the reply moves on, so later SET,18 rewrites already use this version.
            ctrl.deviceInfo = d;

            MtkPkt ret = resp;
            // Only the first reply after onHostConnected is marked: a copy of the packet gets the
            // raw bytes _first_init_ followed by the original raw bytes, and dispatchReceived
            // delivers those raw bytes to the host. The flag is cleared even when the host reports
            // no link.
            if (ctrl.firstInit) {
                ctrl.firstInit = false;
                if (ctrl.host.isConnected()) {
                    String prefix = "_first_init_";
                    byte[] destData = new byte[prefix.getBytes().length + resp.rawBytes.length];
                    System.arraycopy(prefix.getBytes(), 0, destData, 0, prefix.getBytes().length);
                    System.arraycopy(resp.rawBytes, 0, destData, prefix.getBytes().length, resp.rawBytes.length);
                    ret = MtkPkt.Factory.valueOf(resp.getBytes());
                    ret.rawBytes = destData;
                }
            }

            // Every reply that carries extraIntH sets the host's alert level to it.
            if (d.extraIntH != null && ctrl.host != null) {
                ctrl.host.setAlertLevel(d.extraIntH);
            }

            return ret;
        }
    }

    Context getContext2() {
        return context;
    }

    /**
     * Always posts to the main handler with the delay; a null runnable is ignored.
     */
    private void postMainDelayed(Runnable r, long delayMills) {
        if (r == null) {
            return;
        }

        mainHandler.postDelayed(r, delayMills);
    }

    private void cancelMain(Runnable r) {
        if (r == null) {
            return;
        }
        mainHandler.removeCallbacks(r);
    }

    /**
     * Next space-separated frame after the cursor in chrIdx.
     */
    @Nullable
    private byte[] extractFrame(byte[] data, int[] chrIdx) {
        return extractFrameAt(data, ' ', chrIdx[0] + 1, chrIdx);
    }

    /**
     * Returns the bytes from p up to the last separator of the run that ends the frame, and moves
     * chrIdx[0] to that separator; separators at p are included. A final frame with no separator
     * after it is not returned as a frame. Example: for AB CD, p = 0 gives AB with the cursor at
     * 2, and the next call from 3 returns null.
     */
    @Nullable
    private byte[] extractFrameAt(byte[] data, int ch, int p, int[] chrIdx) {
        if (data == null) {
            return null;
        }

        int s = p;

        while (s < data.length && (data[s] & 0xff) == ch) {
            s++;
        }
        int e = s;
        while (e < data.length && (data[e] & 0xff) != ch) {
            e++;
        }
        if (e < data.length) {
            s = e;
            while (s < data.length && (data[s] & 0xff) == ch) {
                s++;
            }
        }
        if (s > p) {
            s--;
            chrIdx[0] = s;
            byte[] x = new byte[s - p];
            System.arraycopy(data, p, x, 0, x.length);
            return x;
        }
        return null;
    }

    /**
     * Text is encoded as UTF-8 and then parsed like raw bytes; null or empty text gives null.
     */
    public Cmd postCmd(String cmdText) {
        if (cmdText == null || cmdText.isEmpty()) {
            return null;
        }

        byte[] bytes = cmdText.getBytes(ParseUtils.UTF8_CHARSET);
        return postCmd(bytes);
    }

    /**
     * Starts the next pending command when no command holds the slot, or unconditionally when
     * force is true. Forcing replaces currentCmd even while that command still waits for a reply,
     * and an empty queue then leaves currentCmd null.
     */
    private void execNext(boolean force) {
        if (currentCmd == null || force) {
            currentCmd = pendingQueue.poll();
            if (currentCmd != null) {
                sendCmd(currentCmd);
            }
        }
    }

    /**
     * Cancels from any thread by moving to the worker; passing true allows the command currently
     * in flight to be failed.
     */
    void cancelAsync(final MtkCommand cmd) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                cancelCmd(cmd, true);
            }
        });
    }

    /**
     * Runs on the worker with the frames parsed in onReceive. Data is parsed as a packet only when
     * the header frame contains MtkPkt.PEDOMETER_NAME_BYTES and a payload follows the frames.
     * Anything else goes to the host raw, with no parsed part.
     */
    private void dispatchReceived(byte[] data, byte[] html, byte[] prefixB, byte[] bodyStr, byte[] bodyB,
                                  @Nullable byte[] extra) {
        MtkPkt origPkt = null;
        byte[] rawData = null;
        MtkPkt tf = null;

        boolean result = HexUtils.indexOfBytes(html, MtkPkt.PEDOMETER_NAME_BYTES) >= 0;

        if (result && extra != null) {
            origPkt = MtkPkt.Factory.valueOf(extra);
            origPkt.rawBytes = data;

            // A handler may return the same packet to pass it on, or a new packet whose rawBytes
            // the host receives instead. It may also return null, which leaves rawData and tf
            // null, so the host gets nothing, though the packet can still complete a waiting
            // command.
            PacketHandler handler = findHandler(origPkt);
            if (handler == null) {
                rawData = data;
                tf = origPkt;
            } else {
                MtkPkt t = handler.transformIncoming(this, origPkt);
                if (t == null) {
                    rawData = null;
                } else if (t != origPkt) {
                    rawData = t.rawBytes;
                    tf = t;
                } else {
                    rawData = data;
                    tf = origPkt;
                }
            }
        } else {
            rawData = data;
        }

        String s = (origPkt != null) ? origPkt.getText() : new String(data, ParseUtils.UTF8_CHARSET);
        Log.i(TAG, "recv: " + s + (tf == null ? " skip" : ""));
        // A packet that completes a waiting command with a listener goes only to that listener,
        // never to the host; one that completes a command without a listener still reaches the host.
        if (origPkt != null) {
            MtkCommand matched = matchResponse(origPkt, tf);
            if (matched != null && matched.getListener() != null) {
                return;
            }
        }

        if (rawData != null) {
            deliverRaw(rawData, tf != null ? tf.getBytes() : null,
                    tf != null ? tf.text : null);
        }
    }

    /**
     * Builds the text header sent before each packet: PEDOMETER_PREFIX_ZERO_BYTES, the payload
     * length in decimal, and one space. Example: a 9-byte packet gets the prefix followed by 9 and
     * a space.
     */
    private String buildHeader(byte[] v) {
        byte[] lenB = Integer.toString(v.length).getBytes(ParseUtils.UTF8_CHARSET);
        byte[] prefixB = MtkPkt.PEDOMETER_PREFIX_ZERO_BYTES;
        byte[] headerB = new byte[prefixB.length + lenB.length + 1];
        System.arraycopy(prefixB, 0, headerB, 0, prefixB.length);
        System.arraycopy(lenB, 0, headerB, prefixB.length, lenB.length);
        headerB[headerB.length - 1] = ' ';
        return new String(headerB, ParseUtils.UTF8_CHARSET);
    }

    /**
     * Pairs a received packet with the oldest command waiting on its exact runtime class, which
     * has to be one of the classes registered in sendCmd. receivedPkt keeps the packet as parsed,
     * and resultPkt keeps the handler's version, which may be null. Returns the matched command,
     * or null when nothing is waiting, which leaves the packet to the host.
     */
    private MtkCommand matchResponse(MtkPkt pktReq, MtkPkt pktResp) {
        LinkedList<MtkCommand> que = cmdsByPktType.get(pktReq.getClass());
        MtkCommand mtkCmd;
        if (que != null && !que.isEmpty()) {
            mtkCmd = que.getFirst();
        } else {
            mtkCmd = null;
        }
        if (mtkCmd != null) {
            mtkCmd.receivedPkt = pktReq;
            notifyReceive(mtkCmd, pktReq);

            mtkCmd.resultPkt = pktResp;

            // Each command that comes after the matched one in sentCmds has its timeout task
            // removed and posted again with its full sendTime delay, so its wait starts over now.
            // Commands before it keep their running timers.
            boolean eachFlag = false;
            for (MtkCommand sent : sentCmds) {
                if (eachFlag) {
                    cancelWorker(sent.timeoutTask);
                    runWorkerDelayed(sent.timeoutTask, sent.sendTime);
                } else if (sent == mtkCmd) {
                    eachFlag = true;
                }
            }

            // finishCmd removes the matched command from cmdsByPktType and sentCmds, so the next
            // reply of this class matches the next waiting command.
            finishCmd(mtkCmd);
        }
        return mtkCmd;
    }

    /**
     * The listener's onReceive gets the packet as parsed, before any handler rewrite.
     */
    private void notifyReceive(MtkCommand cmd, final MtkPkt pkt) {
        final Cmd.Listener listener = cmd.getListener();
        if (listener != null) {
            HandlerBase<ExcdController> handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(ExcdController.this, cmd, pkt);
                }
            });
        }
    }

    /**
     * Fails a command once with the given cause; a command already in END returns at once.
     * onFailure is scheduled after the bookkeeping is cleared, and the queue moves on without the
     * 200 ms wait that finishCmd uses for special requests.
     */
    private void failCmd(final MtkCommand cmd, final Throwable e) {
        if (cmd.state == Cmd.State.END) {
            return;
        }
        Log.d(TAG, cmd.requestPkt.getText() + " " + e.getMessage());

        removeCmd(cmd);

        Cmd.Listener listener = cmd.getListener();
        if (listener != null) {
            HandlerBase<ExcdController> handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(ExcdController.this, cmd, e);
                }
            });
        }

        execNext(false);
    }

    /**
     * With main set and cmd current, a command not yet ended is failed with
     * OperationCanceledException, which also starts the next command. Otherwise only a command
     * still in pendingQueue is removed, with no listener call. A command already sent but no
     * longer current is left unchanged.
     */
    void cancelCmd(MtkCommand cmd, boolean main) {
        if (main && currentCmd == cmd) {
            if (currentCmd.state == Cmd.State.END) {
                Log.v(TAG, "cancel: " + cmd.requestPkt.getText() + ": already end");
                return;
            }

            failCmd(currentCmd, new OperationCanceledException());
            Log.v(TAG, "cancel: " + cmd.requestPkt.getText() + ": called onFailure");
        } else if (pendingQueue.remove(cmd)) {
            Log.v(TAG, "cancel: " + cmd.requestPkt.getText() + ": removed");
        } else {
            Log.v(TAG, "cancel: " + cmd.requestPkt.getText() + ": not fond");
        }
    }

    /**
     * Joins the prefix, a comma unless the prefix already ends with one, and each non-empty gram.
     * With no grams the varargs array is empty rather than null, so the comma is still added:
     * prefix SETNEW,1,1000 alone yields SETNEW,1,1000 followed by a comma. The catch exists only
     * because write(byte[]) declares IOException.
     */
    private MtkCommand buildCmd(String prefix, byte[] ... grams) {
        if (grams == null) {
            return new MtkCommand(prefix);
        }

        byte[] prefixB = prefix.getBytes(ParseUtils.UTF8_CHARSET);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            o.write(prefixB);
            if (!prefix.endsWith(",")) {
                o.write(',');
            }
            for (byte[] g : grams) {
                if (g != null && g.length > 0) {
                    o.write(g);
                }
            }
        } catch (IOException ignored) {
        }

        return new MtkCommand(o.toByteArray());
    }

    /**
     * Same layout as buildCmd, but it copies length bytes of v starting at start directly into one
     * array. Example: a SETNEW,2 header ending in the checksum, plus 256 chunk bytes, gives the
     * header, a comma and the 256 bytes. A null array or a non-positive length gives a command
     * made from the prefix text alone.
     */
    private MtkCommand buildCmdRange(String prefix, byte[] v, int start, int length) {
        MtkCommand cmd;
        if (v == null || length <= 0) {
            cmd = new MtkCommand(prefix);
        } else {
            boolean appendComma = !prefix.endsWith(",");

            byte[] prefixBytes = prefix.getBytes(ParseUtils.UTF8_CHARSET);
            byte[] bytes = new byte[prefixBytes.length + (appendComma ? 1 : 0) + length];
            System.arraycopy(prefixBytes, 0, bytes, 0, prefixBytes.length);
            if (appendComma) {
                bytes[prefixBytes.length] = ',';
            }
            System.arraycopy(v, start, bytes, prefixBytes.length + (appendComma ? 1 : 0), length);

            cmd = new MtkCommand(bytes);
        }

        return cmd;
    }

    /**
     * Walks commandTable with fields 0, 1 and 2 and stops at the first PacketHandler. Example:
     * RET,SET,40,1 goes through RET, then SET, then 40 to ReceiveFilterHandler. GET,5 finds no
     * entry and returns null, so the packet passes unchanged. Packets with fewer than two fields
     * get no handler.
     */
    private static PacketHandler findHandler(@NonNull MtkPkt cmd) {
        if (cmd.fields == null || cmd.fields.length < 2) {
            return null;
        }

        PacketHandler tf = null;

        Object table = commandTable;
        for (int idx = 0; idx < 3; idx++) {
            if (idx >= cmd.fields.length) {
                break;
            } else {
                Object o = ((Map)table).get(cmd.fields[idx]);
                if (o instanceof PacketHandler) {
                    tf = (PacketHandler)o;
                    break;
                } else if (o instanceof HashMap) {
                    table = o;
                } else {
                    break;
                }
            }
        }

        return tf;
    }

    /**
     * Registers callback for the next compat result. A GET,0 is queued first when no device info
     * is known. Only the caller that finds no waiting list queues GETNEW,1; later callers join the
     * list and receive the same result.
     */
    void requestWatchFaceCompatInfo(@NonNull Consumer<WatchFaceCompatInfo> callback) {
        if (deviceInfo == null) {
            MtkCommand getCmd = new MtkCommand("GET,0");
            // The GET,0 result is used only through deviceInfo, which DeviceInfoGetHandler fills,
            // so this listener only logs failures.
            getCmd.setCallbackOnMainThread(false);
            getCmd.setListener2(new MtkCommand.MtkCommandListener() {
                @Override
                public void onFailure(@Nullable Conn conn, Cmd cmd, Throwable e) {
                    Log.w(TAG, "getWatchFaceCompatInfo: GET,0: onFailure: " + ParseUtils.describeThrowable(e));
                }
            });
            enqueueCmd(getCmd);
        }

        boolean needQueryFile = false;
        synchronized (this) {
            if (watchFaceCallbacks == null) {
                needQueryFile = true;
                watchFaceCallbacks = new ArrayList<>();
            }
            watchFaceCallbacks.add(callback);
        }

        if (needQueryFile) {
            MtkCommand getCmd = new MtkCommand("GETNEW,1,");
            getCmd.setCallbackOnMainThread(false);
            getCmd.setListener2(new MtkCommand.MtkCommandListener() {
                @Override
                public void notifyDone(ExcdController ctrl, MtkCommand cmd, List<Pkt> responseList) {
                    Log.v(TAG, "getWatchFaceCompatInfo: GETNEW,1,: onDone");
                    if (cmd.receivedPkt == null) {
                        Log.w(TAG, "getWatchFaceCompatInfo: GETNEW,1,: onDone: response is null");
                    }
                    notifyWatchFaceCompatInfo(cmd);
                }

                @Override
                public void onFailure(@Nullable Conn conn, Cmd cmd, Throwable e) {
                    Log.w(TAG, "getWatchFaceCompatInfo: GETNEW,1,: onFailure: " + ParseUtils.describeThrowable(e));
                    notifyWatchFaceCompatInfo(null);
                }
            });
            enqueueCmd(getCmd);
        }
    }

    /**
     * Builds a WatchFaceCompatInfo from the GETNEW,1 reply, uses deviceInfo for any value the
     * reply lacks, and posts the result to every waiting callback on the main handler. A null cmd,
     * as passed on failure or disconnect, builds it from deviceInfo alone.
     */
    private void notifyWatchFaceCompatInfo(MtkCommand cmd) {
        DeviceSettings info = deviceInfo;

        byte[] compatBits;
        Integer storage = null;
        Integer remaining = null;
        Boolean canSwitch = null;
        boolean hasCompatInfo = false;
        byte[] allBits = null;

        if (cmd != null && cmd.resultPkt != null) {
            allBits = cmd.resultPkt.getBytes();
        }
        // A reply longer than 13 bytes is read from offset 9. If the int at the start of that
        // slice differs from the expected constant, field 2 is decoded as hex instead; a failed
        // decode keeps the offset-9 bytes.
        if (allBits != null && allBits.length > 13) {
            compatBits = new byte[allBits.length - 9];
            System.arraycopy(allBits, 9, compatBits, 0, compatBits.length);
            if (ByteOps.ByteWriter.readInt(compatBits, 0) != -469960084) {
                String hexStr = cmd.resultPkt.fields[2];
                try {
                    compatBits = HexUtils.hexStrToRaw(hexStr);
                } catch (Throwable e) {
                    Log.w(TAG, "getWatchFaceCompatInfoResult: hexStrToRaw(\"" + hexStr + "\"): " + ParseUtils.describeThrowable(e));
                }
            }
        } else {
            compatBits = null;
        }

        // decodeCompatInfo
        if (compatBits != null && compatBits.length > 15) {
            hasCompatInfo = true;

            // At least 16 bytes are needed. Storage is the unsigned short at offset 6, remaining
            // is the one at offset 8, and canSwitch is true when bit 0 of byte 15 is clear. Values
            // read through ByteWriter are written back through ByteEncoder at offsets 0, 4, 6, 8
            // and 11, and the callbacks receive this rewritten array.
            ByteOps.ByteEncoder.putInt(compatBits, 0, ByteOps.ByteWriter.readInt(compatBits, 0));
            ByteOps.ByteEncoder.putShort(compatBits, 4, ByteOps.ByteWriter.readUShort(compatBits, 4));
            storage = ByteOps.ByteWriter.readUShort(compatBits, 6);
            ByteOps.ByteEncoder.putShort(compatBits, 6, storage);
            remaining = ByteOps.ByteWriter.readUShort(compatBits, 8);
            ByteOps.ByteEncoder.putShort(compatBits, 8, remaining);
            ByteOps.ByteEncoder.putInt(compatBits, 11, ByteOps.ByteWriter.readInt(compatBits, 11));
            canSwitch =  0 == (compatBits[15] & 1);
        } else {
            compatBits = null;
        }

        // hash is extraIntH, or -1 when it is unknown. storage and remaining fall back to detailD
        // and then to 0, while canSwitch may stay null.
        int hash = -1;
        if (info != null) {
            if (info.extraIntH != null) {
                hash = info.extraIntH;
            }
            if (info.detailD != null) {
                if (storage == null) {
                    storage = info.detailD.countB;
                }
                if (remaining == null) {
                    remaining = info.detailD.countC;
                }
                if (canSwitch == null) {
                    canSwitch = info.detailD.enabledA;
                }
            }
        }
        if (storage == null) {
            storage = 0;
        }
        if (remaining == null) {
            remaining = 0;
        }

        WatchFaceCompatInfo compatInfo = new WatchFaceCompatInfo(hash, hasCompatInfo, storage, remaining,
                canSwitch, compatBits, false);

        List<Consumer<WatchFaceCompatInfo>> callbacks;
        // The list is taken and reset under the lock, so each callback runs once and the next
        // request starts a new GETNEW,1 query.
        synchronized (this) {
            callbacks = watchFaceCallbacks;
            watchFaceCallbacks = null;
        }
        if (callbacks != null) {
            for (final Consumer<WatchFaceCompatInfo> callback : callbacks) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(compatInfo);
                    }
                });
            }
        }
    }

    /**
     * Only MtkPkt packets are accepted; the ClassCastException thrown for any other Pkt is caught,
     * and null is returned.
     */
    @Override
    public Cmd postCmd(Pkt pkt) {
        MtkPkt mpkt;
        try {
            mpkt = (MtkPkt) pkt;
        } catch (Throwable ignored) {return null;}

        final MtkCommand cmd = new MtkCommand(mpkt);
        enqueueCmd(cmd);
        return cmd;
    }


    /**
     * Commands of any other Cmd type are ignored, with no callback.
     */
    @Override
    public void postCmd(Cmd cmd) {
        if (cmd instanceof MtkCommand) enqueueCmd((MtkCommand) cmd);
    }


    /**
     * Creates the pusher on first use with that call's orig and tmp; later calls reuse it, and
     * their orig and tmp are not applied.
     */
    WatchFacePushController pushWatchFace(@Nullable Integer slot, @Nullable InputStream transmitFile, boolean transmitFileAsPNG,
                                          @Nullable Bitmap[] gif, @Nullable Bitmap preimage, WatchFacePushCallback callback,
                                          boolean backupTmpFile, String orig, String tmp) {
        if (watchFacePusher == null) {
            synchronized(ExcdWatchFacePusher.class) {
                if (watchFacePusher == null) {
                    watchFacePusher = new ExcdWatchFacePusher(this, orig, tmp);
                }
            }
        }

        return watchFacePusher.pushFace(slot, transmitFile, transmitFileAsPNG,
                gif, preimage, false, false, callback, backupTmpFile);
    }

    /**
     * 在发送cmdq前,将其放入队列中
     * @param cmd
     */
    private void queueCmd(MtkCommand cmd) {
        // Stamps the command with the next sequence number through setTimeoutMillis, which the
        // comparator uses as its first-in-first-out key, then tries to start it.
        cmd.setTimeoutMillis(sequence.getAndIncrement());
        pendingQueue.offer(cmd);
        execNext(false);
    }

    /**
     * Runs on the worker for the command just polled into currentCmd.
     */
    private void sendCmd(MtkCommand cmd) {
        notifyPreSend(cmd);

        Log.i(TAG, "send: " + cmd.requestPkt.getText());
        // The outgoing handler may rewrite or suppress the packet. responsePkt holds what is
        // actually sent, and removeCmd uses it to find the command's registrations.
        PacketHandler handler = findHandler(cmd.requestPkt);
        if (handler == null) {
            cmd.responsePkt = cmd.requestPkt;
        } else {
            cmd.responsePkt = handler.transformOutgoing(this, cmd.requestPkt);
        }
        if (cmd.responsePkt == null) {
            Log.i(TAG, "send compat: null");
        } else if (cmd.responsePkt != cmd.requestPkt) {
            Log.i(TAG, "send compat: " + cmd.responsePkt.getText());
        }
        // A suppressed packet counts as done at once, so its listener gets onDone with an empty
        // list.
        if (cmd.responsePkt == null) {
            finishCmd(cmd);
            return;
        }

        // send data to the watch
        send(buildHeader(cmd.responsePkt.getBytes()), cmd.responsePkt.getBytes(), true, false, 0);
        markSent(cmd);

        // A timeout already set on the command takes precedence; otherwise the packet supplies
        // one. Only a positive timeout together with response classes makes the command wait for a
        // reply.
        if (cmd.sendTime == null) {
            cmd.sendTime = cmd.responsePkt.getTimeout();
        }
        boolean requestFlag = (cmd.sendTime != null && cmd.sendTime > 0 && cmd.responsePkt.hasClasses());
        if (requestFlag) {
            // The command is registered under every class its reply may have, so matchResponse
            // finds it whichever class the device returns.
            for (Class<? extends MtkPkt> clz : cmd.responsePkt.getClasses()) {
                LinkedList<MtkCommand> que = cmdsByPktType.get(clz);
                if (que == null) {
                    que = new LinkedList<>();
                    cmdsByPktType.put(clz, que);
                }
                que.add(cmd);
            }
            sentCmds.add(cmd);
            TimeoutTask task = new TimeoutTask(cmd);
            cmd.timeoutTask = task;
            runWorkerDelayed(task, cmd.sendTime);

            // A non-special request forces the next pending command out without waiting, and that
            // command's sendCmd does the same. A run of such commands is therefore sent back to
            // back until a special waiting request or an empty queue stops it. A special request
            // keeps currentCmd and holds the queue until it finishes or fails.
            execNext(!cmd.requestPkt.isSpecial());
        } else {
            // Commands that expect no reply finish right after sending.
            finishCmd(cmd);
        }
    }

    /**
     * Moves the command to SENT and reports onSent, with false as the last argument.
     */
    private void markSent(final MtkCommand cmd) {
        cmd.state = Cmd.State.SENT;

        final Cmd.Listener listener = cmd.getListener();
        if (listener != null) {
            HandlerBase<ExcdController> handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
            handler.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onSent(ExcdController.this, cmd, false);
                }
            });
        }
    }

    /**
     * Reached from TimeoutTask on the worker; failCmd ignores a command that has already ended.
     */
    private void handleTimeout(final MtkCommand cmd) {
        failCmd(cmd, new TimeoutException("timeout"));
    }

    /**
     * Adapts WatchFacePusher to this controller. The prepared temp file is announced with SETNEW,1
     * and then sent as numbered SETNEW,2 chunks, each sent only after the reply to the one before.
     * Background pushes are reported as unsupported, and cancel and release add nothing here.
     */
    private static class ExcdWatchFacePusher extends WatchFacePusher {
        private static final String TAG = ExcdController.TAG_CONTROLLER + ".WatchFacePusher";

        private final ExcdController controller;

        public ExcdWatchFacePusher(ExcdController controller, String orig, String tmp) {
            // Uses the controller's worker looper, which is also where this class's command
            // callbacks run, since its commands turn callbackOnMainThread off.
            super(controller.context, orig, tmp, controller.workHandler.getLooper());
            this.controller = controller;
        }

        @Override
        protected PushTask createTask(boolean transmitFileAsPNG, boolean isAnimation, WatchFacePushCallback callback,
                                      boolean backupTmpFile) {
            return new PushState(this, transmitFileAsPNG, isAnimation, callback, backupTmpFile);
        }

        @Override
        protected void pushFaceWithBitmaps(@NonNull PushTask task, @Nullable Bitmap[] gif, @Nullable Bitmap preimage) {
            try {
                PushState ps = (PushState) task;
                // The channel stays open on the task until deleteTempFile closes it. fileSize
                // comes from the prepared header rather than from the channel.
                ps.channel = new FileInputStream(task.tempFile).getChannel();
                ps.fileSize = task.header.dataSize;

                startPushRequest(ps);
            } catch (Throwable e) {
                Log.w(TAG, "platformPushFace: " + ParseUtils.describeThrowable(e));
                notifyError(task, e);
            }
        }

        @Override
        protected void cancelInternal(@NonNull PushTask task) {}

        @Override
        protected void releaseTask(@NonNull PushTask task) {}

        @Override
        protected void pushBackground(@NonNull PushTask task, @Nullable Integer slot, @NonNull Bitmap bitmap) {
            notifyError(task, new UnsupportedOperationException("unsupported push background"));
        }

        private void startPushRequest(@NonNull final PushState state) {
            // buildCmd adds a trailing comma after the size, for example SETNEW,1,1000 followed by
            // a comma.
            MtkCommand cmd = controller.buildCmd("SETNEW,1," + state.fileSize);
            cmd.setCallbackOnMainThread(false);
            cmd.setListener2(new MtkCommand.MtkCommandListener() {
                @Override
                public void notifyDone(ExcdController ctrl, MtkCommand cmd, List<Pkt> responseList) {
                    Integer packetSize = null;
                    Integer status = null;
                    if (cmd.resultPkt != null) {
                        if (cmd.resultPkt.fields.length >3) {
                            packetSize = ParseUtils.parseIntegerOrNull(cmd.resultPkt.fields[3]);
                        }
                        if (cmd.resultPkt.fields.length > 4) {
                            status = ParseUtils.parseIntegerOrNull(cmd.resultPkt.fields[4]);
                        }
                    }

                    Log.v(TAG, "requirePushWatchFace: SETNEW,1,: onDone: packetSize=" + packetSize + ", status=" + status);

                    // Field 4 of the reply must be 1, and field 3 proposes the chunk size.
                    if (status == null) {
                        Log.w(TAG, "requirePushWatchFace: SETNEW,1,: onDone: invalid response");
                        notifyError(state, new Exception("invalid response from device"));
                        return;
                    }
                    if (status != 1) {
                        Log.d(TAG, "requirePushWatchFace: SETNEW,1,: onDone: response failure");
                        notifyError(state, new Exception("response failure from device"));
                        return;
                    }
                    // A missing or non-positive size falls back to 128 bytes, and a size above 1
                    // MiB falls back to 32768.
                    if (packetSize == null || packetSize <= 0)  {
                        Log.i(TAG, "requirePushWatchFace: SETNEW,1,: onDone: packetSize " + packetSize + " ==> " + (packetSize = 128));
                    } else if (packetSize > 1024 * 1024) {
                        Log.i(TAG, "requirePushWatchFace: SETNEW,1,: onDone: packetSize " + packetSize + " ==> " + (packetSize = 32768));
                    }

                    // Ceiling division: a 1000-byte file with 256-byte chunks gives (1000 + 255) /
                    // 256 = 4 packets of 256, 256, 256 and 232 bytes.
                    int packetTotal = (int) ((state.fileSize + packetSize - 1) / packetSize);
                    sendPacket(state, packetSize, packetTotal, 0);
                }

                @Override
                public void onFailure(@Nullable Conn conn, Cmd cmd, Throwable e) {
                    Log.w(TAG, "requirePushWatchFace: SETNEW,1,: onFailure: " + ParseUtils.describeThrowable(e));
                    notifyError(state, e);
                }
            });
            controller.enqueueCmd(cmd);
        }

        /**
         * Sends the chunk at zero-based index packetCurrent, or reports success once packetCurrent
         * equals packetTotal. Each chunk's reply calls this again, so at most one chunk is
         * outstanding, and a push that is no longer current stops at its next step.
         */
        private void sendPacket(final PushState state, final int packetSize, final int packetTotal, final int packetCurrent) {
            if (!isCurrent(state)) {
                return;
            }

            // Progress is reported before each chunk and once at the end: with 1 of 4 chunks
            // acknowledged it is 25, and at completion 100.
            notifyProgress(state, packetCurrent * 100 / packetTotal);

            if (packetCurrent == packetTotal) {
                notifySuccess(state);
                return;
            }

            final int packetNum = packetCurrent + 1;
            int chunkSize, readN;

            // The buffer is allocated once per push, with capacity packetSize, and reused for
            // every chunk.
            if (state.buffer == null) {
                state.buffer = ByteBuffer.allocate(packetSize);
            }
            // Expected length of this chunk: with 1000 bytes and 256 per chunk, index 3 expects
            // 1000 - 768 = 232. A different read length is only logged, and the length actually
            // read is the one sent.
            chunkSize = (int) Math.min(packetSize, state.fileSize - packetCurrent * packetSize);
            try {
                state.channel.position(packetCurrent * packetSize);
                readN = state.channel.read(state.buffer);
                if (readN <= 0) {
                    Log.w(TAG, "FileChannel.read return n=" + readN);
                    notifyError(state, new IOException("read transmit file return " + readN));
                    return;
                }

                ((Buffer) state.buffer).flip();
                byte[] chunkBytes = state.buffer.array();
                final int offset = state.buffer.position();
                final int length = state.buffer.remaining();
                if (length != chunkSize) {
                    Log.w(TAG, "doPushWatchFace: read " + length + " bytes from file != expect " + chunkSize + " bytes");
                }

                // The checksum covers exactly the bytes sent and travels in the header as
                // SETNEW,2,total,number,length,sum, so the first of four full chunks starts
                // SETNEW,2,4,1,256.
                Checksum checksum = new Checksum();
                checksum.update(chunkBytes, offset, length);

                final int sum = checksum.getValue();
                String header = "SETNEW,2," + packetTotal + "," + packetNum + "," + length + "," + sum;
                MtkCommand cmd = controller.buildCmdRange(header, chunkBytes, offset, length);
                cmd.setCallbackOnMainThread(false);

                cmd.setListener2(new MtkCommand.MtkCommandListener() {
                    @Override
                    public void notifyDone(ExcdController ctrl, MtkCommand cmd, List<Pkt> responseList) {
                        Log.v(TAG, "doPushWatchFace: SETNEW,2,: onDone");

                        if (cmd.resultPkt == null) {
                            Log.w(TAG, "doPushWatchFace: SETNEW,2,: onDone: no response data");
                            notifyError(state, new Exception("Device invalid response"));
                            return;
                        }

                        Integer respPacketSum = 0;
                        Integer respPacketIdx = 0;
                        Integer respStatus = 0;
                        if (cmd.resultPkt.fields.length > 3) {
                            respPacketSum = ParseUtils.parseIntegerOrNull(cmd.resultPkt.fields[3]);
                        }
                        if (cmd.resultPkt.fields.length > 4) {
                            respPacketIdx = ParseUtils.parseIntegerOrNull(cmd.resultPkt.fields[4]);
                        }
                        if (cmd.resultPkt.fields.length > 5) {
                            respStatus = ParseUtils.parseIntegerOrNull(cmd.resultPkt.fields[5]);
                        }
                        Log.i(TAG, "doPushWatchFace: " + respPacketIdx + "/" + respPacketSum + " status=" + respStatus);

                        if (respPacketSum == null || respPacketIdx == null || respStatus == null) {
                            Log.w(TAG, "doPushWatchFace: SETNEW,2,: onDone: packetSum=" + respPacketSum + ", packetIdx=" + respPacketIdx + ", status=" + respStatus);
                            notifyError(state, new Exception("Device invalid response"));
                            return;
                        }
                        // A reply with a different total aborts the push; a different packet index
                        // is only logged.
                        if (respPacketSum != packetTotal) {
                            Log.w(TAG, "doPushWatchFace: response packetSum=" + respPacketSum + " != require packetTotal=" + packetTotal);
                            notifyError(state, new Exception("Device invalid response"));
                            return;
                        }
                        if (respPacketIdx != packetNum) {
                            Log.w(TAG, "doPushWatchFace: response packetIdx=" + respPacketIdx + " != require packetCurrent=" + packetNum);
                        }
                        if (respStatus != 1) {
                            Log.w(TAG, "doPushWatchFace: " + packetNum + "/" + packetTotal + " fail (status=" + respStatus + ")");
                            notifyError(state, new Exception("Device response with " + respStatus));
                            return;
                        }

                        // The next chunk follows the index the device reports rather than the
                        // local one: an acknowledgement of packet 2 makes index 2, packet number
                        // 3, go next.
                        sendPacket(state, packetSize, respPacketSum, respPacketIdx);
                    }

                    @Override
                    public void onFailure(@Nullable Conn conn, Cmd cmd, Throwable e) {
                        Log.w(TAG, "doPushWatchFace: SETNEW,2,: onFailure: " + ParseUtils.describeThrowable(e));
                        notifyError(state, e);
                    }
                });

                controller.enqueueCmd(cmd);
            } catch (Throwable e) {
                Log.w(TAG, "doPushWatchFace: read transmit file: " + e, e);
                notifyError(state, new IOException("read transmit file", e));
            }
        }

        /**
         * Push task holding the open temp-file channel, the reused read buffer and the number of
         * bytes to send.
         */
        private static class PushState extends PushTask {
            @Nullable FileChannel channel;
            @Nullable private ByteBuffer buffer;
            private long fileSize;

            private PushState(ExcdWatchFacePusher wfp, boolean transmitFileAsPNG, boolean isAnimation, WatchFacePushCallback callback, boolean backupTmpFile) {
                super(wfp, transmitFileAsPNG, isAnimation, callback, backupTmpFile);
            }

            /**
             * The channel is closed before the base class deletes the temp file.
             */
            @Override
            protected void deleteTempFile() {
                IoUtils.closeQuietly((Closeable) channel);
                super.deleteTempFile();
            }
        }
    }

    /**
     * What the controller needs from its owner: loopers for its two handlers, a context, link
     * state, a sink for received data, and a target for the alert level from GET,0.
     */
    interface ExcdHost {
        /**
         * data is the raw frame, parsed is the packet bytes after any handler rewrite, and
         * receivedTag is that packet's text; both are null for data that was not parsed.
         */
        void onRawReceived(byte[] data, @Nullable byte[] parsed, @Nullable String receivedTag);

        void setAlertLevel(int level);

        boolean isConnected();

        Looper workLooper();

        Looper mainLooper();

        Context getContext();
    }

    /**
     * Default handler passes packets through unchanged. Subclasses return a different packet to
     * replace one, or null to suppress it.
     */
    private static abstract class PacketHandler {
        //解析接收的数据
        protected MtkPkt transformIncoming(ExcdController ctrl, MtkPkt cmd) {
            // Returning null hides the packet from the host, though dispatchReceived still uses it
            // to complete a waiting command.
            return cmd;
        }

        //解析发送到设备上的 Pkt
        protected MtkPkt transformOutgoing(ExcdController ctrl, MtkPkt cmd) {
            // Returning null makes sendCmd finish the command without sending anything.
            return cmd;
        }
    }

    /**
     * Keeps SET,40 and RET,SET,40 traffic consistent between the LE find-me profile and the watch
     * link. Until the first real SET,40 or RET,SET,40 arrives from the watch, profile events
     * become simulated packets for the host, and a matching real packet is dropped when it would
     * duplicate one. After that, receivedFlag turns simulation off until enable runs again.
     */
    private class FmpAlerter implements FmpServerAlerter {

        /**
         * Follows connect and disconnect; while it is false, status changes and alerts produce
         * nothing.
         */
        private boolean active;
        /**
         * Set by the first real SET,40 or RET,SET,40 after enable, and shared by both paths.
         */
        boolean  receivedFlag;
        /**
         * On or off state of the last simulated SET,40, used to recognise the matching real one.
         */
        boolean  lastAlertOn;
        /**
         * Marks an outgoing SET,40 whose RET,SET,40 has not yet been simulated or received.
         */
        boolean  pendingRetSet;

        private FmpAlerter() {
            // When a SET,40 is outstanding, a find-me status change produces one simulated
            // RET,SET,40,1. Clearing pendingRetSet under the lock makes onReceiveRetSet40 drop the
            // real reply that follows.
            PxpFmStatusRegister.getInstance().registerFmListener(new PxpFmStatusChangeListener() {
                @Override
                public void onStatusChange() {
                    int findMeStatus = PxpFmStatusRegister.getInstance().getFindMeStatus();
                    Log.i(TAG, "FmpServerAlerter: PxpFmStatusChangeListener.onStatusChange: getFindMeStatus=" + findMeStatus);

                    synchronized (FmpAlerter.this) {
                        if (!active) {
                            return; // disable() called
                        }
                        if (receivedFlag) {
                            return;
                        }
                        if (!pendingRetSet) {
                            return;
                        }
                        pendingRetSet = false;
                    }
                    String text = "RET,SET,40,1";
                    Log.i(TAG, "FmpServerAlerter: PxpFmStatusChangeListener.onStatusChange: getFindMeStatus=" + findMeStatus
                            + ": simulateReceive: " + text);
                    simulateReceiveText(text);
                }
            });
        }
        /**
         * An outgoing SET,40,1 sets the LE find-me target to 2 and SET,40,0 sets it to 0; other
         * texts change nothing.
         */
        private void applyFindMeSet(String text) {
            synchronized (this) {
                if (text.startsWith("SET,40,1")) {
                    if (!receivedFlag) {
                        pendingRetSet = true;
                    }
                    LocalBluetoothLEManager.getInstance().findTargetDevice(2);
                } else if (text.startsWith("SET,40,0")) {
                    if (!receivedFlag) {
                        pendingRetSet = true;
                    }
                    LocalBluetoothLEManager.getInstance().findTargetDevice(0);
                }
            }
        }

        /**
         * Turns a profile alert into a simulated SET,40,1 for a positive level, or SET,40,0
         * otherwise, and remembers which. Returns false only while disabled, and skips simulation
         * once a real packet has been seen.
         */
        @Override
        public boolean alert(int alertLvlValue) {
            Log.i(TAG, "FmpServerAlerter: alert level=" + alertLvlValue);
            synchronized (FmpAlerter.this) {
                if (!active) {
                    return false; // disable() called
                }
                if (receivedFlag) {
                    return true; // skip
                }
                lastAlertOn = alertLvlValue > 0;
            }
            String text = "SET,40," + (alertLvlValue > 0 ? 1 : 0);
            Log.i(TAG, "FmpServerAlerter: alert level=" + alertLvlValue + ": simulateReceive: " + text);
            simulateReceiveText(text);
            return true;
        }

        /**
         * Called on connect; it clears both flags so simulation starts again for the new link.
         */
        private void enable() {
            synchronized (this) {
                active = true;
                receivedFlag = false;
                pendingRetSet = false;
            }
        }

        /**
         * Only active is cleared; the flags keep their values until the next enable.
         */
        private void disable() {
            synchronized (this) {
                active = false;
            }
        }

        /**
         * Returns true when the incoming SET,40 should be dropped. Only the first one after enable
         * is checked, and it is dropped when its on state equals lastAlertOn; every later one
         * passes.
         */
        private boolean onReceiveSet40(String text) {
            synchronized (FmpAlerter.this) {
                if (receivedFlag) { // already simulateReceive
                    return false;
                } else {
                    receivedFlag = true;
                }
                if (text.startsWith("SET,40,1") == lastAlertOn) { // already simulateReceive
                    Log.i(TAG, "FmpServerAlerter: onReceiveSet40: already simulateReceive: " + text
                            + " in FmpServerAlerter, skip");
                    return true;
                }
                return false;
            }
        }

        /**
         * Returns true to drop the first RET,SET,40 after enable when the status listener has
         * already simulated it, which shows as pendingRetSet being clear. If the real reply comes
         * first, it clears pendingRetSet and passes. Later replies always pass.
         */
        private boolean onReceiveRetSet40(String text) {
            synchronized (FmpAlerter.this) {
                if (receivedFlag) { // already simulateReceive
                    return false;
                } else {
                    receivedFlag = true;
                }
                if (pendingRetSet) {
                    pendingRetSet = false;
                    return false;
                } else { // already simulateReceive
                    Log.i(TAG, "FmpServerAlerter: onReceiveRetSet40: already simulateReceive: " + text
                            + " in PxpFmStatusChangeListener, skip");
                    return true;
                }
            }
        }

    }

    /**
     * Posted for each waiting command with its timeout delay. removeCmd cancels it through
     * cancelWorker, and matchResponse posts it again to restart the wait.
     */
    private class TimeoutTask implements Runnable {
        private final MtkCommand cmd;

        @Override
        public void run() {
            handleTimeout(cmd);
        }

        private TimeoutTask(MtkCommand cmd) {
            this.cmd = cmd;
        }
    }
}
