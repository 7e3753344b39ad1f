package com.obvelio.fundo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

/**
 * A command's results are delivered through this class, with ResponseType as the parsed reply.
 * onSent, onPreSend and onReceive do nothing by default, so subclasses override only what they
 * need. onDone, onFailure and onUnsupported must be implemented. conn may be null only in
 * onPreSend and onFailure.
 */
public abstract class Callback<ResponseType> {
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

    /**
     * <p>命令完成时调用
     * @param device 当前连接设备
     * @param conn 当前连接
     * @param cmd 相应命令
     * @param pkts 已收到的数据包
     * @param response 该命令最终处理结果
     */
    public abstract void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable ResponseType response);

    /**
     * 操作过程中失败时调用。
     * @param device 当前连接
     * @param conn GATT连接
     * @param cmd 命令
     * @param e 失败原因
     * @see #onDone(BluetoothLeDevice, Conn, Cmd, List, Object)
     * @see #onUnsupported(BluetoothLeDevice, Conn, Cmd, List)
     */
    public abstract void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable e);

    /**
     * 设备不支持该命令时调用。
     * @param device 当前连接
     * @param conn 已连接的GATT
     * @param cmd 当前执行的命令
     * @param pkts 操作过程中收到的数据包
     * @see #onDone(BluetoothLeDevice, Conn, Cmd, List, Object)
     * @see #onFailure(BluetoothLeDevice, Conn, Cmd, Throwable)
     */
    public abstract void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> pkts);
}
