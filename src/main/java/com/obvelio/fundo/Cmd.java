package com.obvelio.fundo;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.pkt.Pkt;

import java.util.List;

/**
 * A queued command that reports through a Listener, with its progress held in state.
 */
public abstract class Cmd {
    /**
     * This is false until set, since the field takes the boolean default.
     */
    public boolean callbackOnMainThread() {
        return callOnMainThread;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * listener is null until set.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 设置是否在主线程回调
     */
    public void setCallbackOnMainThread(boolean callOnMainThread) {
        this.callOnMainThread = callOnMainThread;
    }

    public enum State {
        INIT, // 初始化状态
        SENT, // 已执行
        END // 已完成
    }

    /**
     * state is a public mutable field, and nothing in this class moves it past INIT.
     */
    public State state = State.INIT;

    protected boolean callOnMainThread;
    protected Listener listener;

    /**
     * 取消当前命令
     */
    public abstract void cancel();

    /**
     * 设置发送正在队列中的优先级
     * @param priority 优先级
     */
    public abstract void setPriority(int priority);

    /**
     * Unlike Callback, this interface carries no device and no parsed response, and it has no
     * onUnsupported. onReceive gets one Pkt at a time.
     */
    public interface Listener {
        /**
         * <p>当发送一个包后调用
         * @see #onPreSend(Conn, Cmd)
         * @param conn 当前连接
         * @param cmd 相应命令
         * @param success 是否已发送成功
         */
        void onSent(Conn conn, Cmd cmd, boolean success);

        /**
         * <p>当立即要发送一个Pkt时调用
         * @param conn 当前连接
         * @param cmd 相应命令
         */
        void onPreSend(Conn conn, Cmd cmd);

        /**
         * <p>当接收到一个数据包调用
         * @param conn 当前连接
         * @param cmd 相应命令
         * @param pkt 已收到的数据包
         */
        void onReceive(Conn conn, Cmd cmd, Pkt pkt);

        /**
         * <p>命令完成时调用
         * @param conn 当前连接
         * @param cmd 相应命令
         * @param pkts 已收到的数据包
         */
        void onDone(Conn conn, Cmd cmd, List<Pkt> pkts);

        /**
         * 操作过程中失败时调用。
         * @param conn GATT连接
         * @param cmd 命令
         * @param e 失败原因
         * @see #onDone(Conn, Cmd, List)
         */
        void onFailure(@Nullable Conn conn, Cmd cmd, Throwable e);
    }
}
