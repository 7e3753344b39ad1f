/*
 * Final step of switching the watch face: it receives the device's reply to the switch command and
 * reports to the callback of the listener that began the chain, reached through the parent list
 * callback. Only a result of exactly 1 counts as success. A null result, any other value, a
 * failure or an unsupported reply all report false.
 */
package com.valbelia.bluetooth;

import com.obvelio.fundo.ParseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Callback;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import java.util.List;

class SwitchDialCallback extends Callback<Integer> {
   final SwitchDialIdListCallback parent;
   /**
    * The dial id that was sent in the switch command, used here only in log messages.
    */
   final int dialId;

   SwitchDialCallback(SwitchDialIdListCallback parent, int dialId) {
      this.parent = parent;
      this.dialId = dialId;
   }

   @Override
   public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets, @Nullable Integer result) {
      Log.v("BtHelper", "watchFaceSwitchTo(" + this.parent.listener.index + "): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(" + this.dialId + "): " + result);
      // Null is checked before the comparison so a missing result is not unboxed. A result of 0 or
      // 2 reports false.
      if (result != null && result == 1) {
         this.parent.listener.callback.accept(true);
      } else {
         this.parent.listener.callback.accept(false);
      }

   }

   @Override
   public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable e) {
      Log.w("BtHelper", "watchFaceSwitchTo(" + this.parent.listener.index + "): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(" + this.dialId + "): onFailure: " + ParseUtils.describeThrowable(e));
      // A failed command ends the whole switch chain with false, the same as a wrong result.
      this.parent.listener.callback.accept(false);
   }

   @Override
   public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets) {
      Log.w("BtHelper", "watchFaceSwitchTo(" + this.parent.listener.index + "): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(" + this.dialId + "): onUnsupported");
      this.parent.listener.callback.accept(false);
   }
}
