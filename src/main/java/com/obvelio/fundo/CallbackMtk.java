package com.obvelio.fundo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

/**
 * This has the same shape as Callback. Cmd and Conn are not imported here, so they resolve to this
 * package, and com.obvelio.fundo.Cmd is a different type from the com.valbelia.bluetooth.conn.Cmd used by
 * Callback. The two callback classes cannot be swapped.
 */
public abstract class CallbackMtk<ResponseType> {

    /**
     * <p>当发送一个包后调用
     * @see #onPreSend(BluetoothLeDevice, Conn, Cmd, Pkt)
     * @param device 当前连接设备
     * @param conn 当前连接
     * @param cmd 相应命令
     * @param pkt 已发送的数据包
     * @param success 是否已发送成功
     */
    public void onSent(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull Pkt pkt, boolean success) {}

    /**
     * <p>当即将发送一个包时调用
     * @param device 当前连接设备
     * @param conn 当前连接
     * @param cmd 相应命令
     * @param pkt 将要发送的数据包
     * @see #onSent(BluetoothLeDevice, Conn, Cmd, Pkt, boolean)
     */
    public void onPreSend(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Pkt pkt) {}

    /**
     * <p>当接收到一个数据包调用
     * @param device 当前连接设备
     * @param conn 当前连接
     * @param cmd 相应命令
     * @param pkts 已收到的数据包
     * @param pkt 当前收到的数据包
     * @param response 已解析的数据包
     */
    public void onReceive(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts,
                          @NonNull Pkt pkt, @Nullable ResponseType response) {}

    public abstract void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable ResponseType response);

    /**
     * conn may be null here, unlike in onDone and onUnsupported.
     */
    public abstract void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable t);

    public abstract void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts);
}
