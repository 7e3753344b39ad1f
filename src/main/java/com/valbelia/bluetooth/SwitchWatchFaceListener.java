/*
 * Starts a watch-face switch once the helper reports the device state. A ready device of type 1
 * with a connection gets a request for its custom dial id list, and SwitchDialIdListCallback
 * continues the chain from there. Any other device type, a null connection or an unavailable
 * device reports false.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.obvelio.fundo.FunDo;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.utils.Log;

class SwitchWatchFaceListener implements BluetoothHelper.DeviceStateCallback {
   final BluetoothHelper helper;
   final Consumer callback;
   /**
    * Position in the custom dial list to switch to. A negative value is rejected later.
    */
   final int index;

   SwitchWatchFaceListener(BluetoothHelper helper, Consumer callback, int index) {
      this.helper = helper;
      this.callback = callback;
      this.index = index;
   }

   @Override
   public void onDeviceReady(@NonNull BluetoothLeDevice device, @Nullable Conn conn) {
      if (device.getDeviceType() == 1 && conn != null) {
         FunDo.with(this).customClockDialGetDialIdList().on(conn).callbackOnMainThread(false).enqueue(new SwitchDialIdListCallback(this));
      } else {
         this.callback.accept(false);
      }

   }

   @Override
   public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
      // A null device means none is connected, while a non-null one is known but not yet
      // connected. Both cases report false.
      if (device == null) {
         Log.w("BtHelper", "watchFaceSwitchTo: not connect any device");
      } else {
         Log.w("BtHelper", "watchFaceSwitchTo: not yet connected");
      }

      this.callback.accept(false);
   }
}
