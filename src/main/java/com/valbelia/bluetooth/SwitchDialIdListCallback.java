/*
 * Middle step of switching the watch face: it receives the custom dial id list and picks the id at
 * the listener's index. It then enqueues the switch command for that id on the same connection,
 * and SwitchDialCallback handles the reply. Unlike the delete path, a negative index is rejected,
 * and an id of 0 reports false instead of true. A missing list, a failure or an unsupported reply
 * also report false.
 */
package com.valbelia.bluetooth;

import com.obvelio.fundo.ParseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.bean.CustomClockDial;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import java.util.List;

class SwitchDialIdListCallback extends Callback<CustomClockDial.DialIdList> {
   final SwitchWatchFaceListener listener;

   SwitchDialIdListCallback(SwitchWatchFaceListener listener) {
      this.listener = listener;
   }

   @Override
   public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets, @Nullable CustomClockDial.DialIdList dialIdList) {
      Log.v("BtHelper", "watchFaceSwitchTo(" + this.listener.index + "): customClockDialGetDialIdList: onDone: " + dialIdList);
      if (dialIdList != null && dialIdList.custom != null) {
         int length = dialIdList.custom.length;
         SwitchWatchFaceListener owner = this.listener;
         int index = owner.index;
         // A negative index, or one at or past the end, fails. With 3 ids an index of 3 gives false.
         if (index < 0 || length <= index) {
            owner.callback.accept(false);
            return;
         }

         int dialId = dialIdList.custom[index];
         // A zero id is treated as no dial, so ids {4, 0} with index 1 report false and send no
         // command.
         if (dialId == 0) {
            this.listener.callback.accept(false);
            return;
         }

         // Replies are delivered off the main thread. The chosen id goes with the callback for its
         // log lines.
         FunDo.with(this).customClockDialSwitchTo(dialId).on(conn).callbackOnMainThread(false).enqueue(new SwitchDialCallback(this, dialId));
      } else {
         this.listener.callback.accept(false);
      }

   }

   @Override
   public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable e) {
      Log.w("BtHelper", "watchFaceSwitchTo(" + this.listener.index + "): customClockDialGetDialIdList: onFailure: " + ParseUtils.describeThrowable(e));
      this.listener.callback.accept(false);
   }

   @Override
   public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets) {
      Log.w("BtHelper", "watchFaceSwitchTo(" + this.listener.index + "): customClockDialGetDialIdList: onUnsupported");
      this.listener.callback.accept(false);
   }
}
