/*
 * Middle step of deleting a watch face: it receives the device's list of custom dial ids and picks
 * one by the listener's index. It then enqueues the delete command for that id on the same
 * connection, and DeleteDialCallback handles the reply. A missing list, an index at or past the
 * end, a failure or an unsupported reply report false. A chosen id of 0 reports true without
 * sending any command.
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

class DeleteDialIdListCallback extends Callback<CustomClockDial.DialIdList> {
   final DeleteWatchFaceListener listener;

   DeleteDialIdListCallback(DeleteWatchFaceListener listener) {
      this.listener = listener;
   }

   @Override
   public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets, @Nullable CustomClockDial.DialIdList dialIdList) {
      Log.v("BtHelper", "watchFaceDelete(" + this.listener.index + "): customClockDialGetDialIdList: onDone: " + dialIdList);
      if (dialIdList != null && dialIdList.custom != null) {
         int length = dialIdList.custom.length;
         DeleteWatchFaceListener owner = this.listener;
         int index = owner.index;
         // An index equal to the length is rejected too, so with 3 ids an index of 3 reports
         // false. Negative indexes pass this check and are handled below.
         if (length <= index) {
            owner.callback.accept(false);
            return;
         }

         int found;
         int dialId;
         if (index < 0) {
            // A negative index selects the last non-zero custom dial
            found = 0;
            int[] custom = dialIdList.custom;
            int count = custom.length;

            // Keeps the last non-zero id seen, so ids {5, 0, 7, 0} leave found as 7. A list of all
            // zeros leaves it 0.
            for(int i = 0; i < count; ++i) {
               dialId = custom[i];
               if (dialId != 0) {
                  found = dialId;
               }
            }
         } else {
            found = dialIdList.custom[index];
         }

         dialId = found;
         // A zero id reports success and sends no delete command.
         if (found == 0) {
            this.listener.callback.accept(true);
            return;
         }

         // Replies are delivered off the main thread. The chosen id goes with the callback for its
         // log lines.
         FunDo.with(this).customClockDialDeleteDial(dialId).on(conn).callbackOnMainThread(false).enqueue(new DeleteDialCallback(this, dialId));
      } else {
         this.listener.callback.accept(false);
      }

   }

   @Override
   public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd cmd, @NonNull Throwable e) {
      Log.w("BtHelper", "watchFaceDelete(" + this.listener.index + "): customClockDialGetDialIdList: onFailure: " + ParseUtils.describeThrowable(e));
      this.listener.callback.accept(false);
   }

   @Override
   public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd cmd, @NonNull List<Pkt> packets) {
      Log.w("BtHelper", "watchFaceDelete(" + this.listener.index + "): customClockDialGetDialIdList: onUnsupported");
      this.listener.callback.accept(false);
   }
}
