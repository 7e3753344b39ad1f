/*
 * Send states a RacePacket tracks, starting at NotSend: not sent, sent, succeeded.
 */
package com.lorvevel.libbase.RaceCommand.packet;

public enum PacketStatus {
    /**
     * 未發送
     */
    NotSend,
    /**
     * 已發送
     */
    Sent,
    /**
     * 成功
     */
    Success;
}
