package com.obvelio.fundo;

import com.valbelia.bluetooth.pkt.Pkt;

/**
 * A link to a watch that commands are posted to: the BLE link of FunDo watches and the MTK link.
 */
public interface Conn {
    Cmd postCmd(byte[] data);

    Cmd postCmd(Pkt pkt);

    void postCmd(Cmd cmd);
}
