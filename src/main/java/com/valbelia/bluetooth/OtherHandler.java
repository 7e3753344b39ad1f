/*
 * A HandlerBase whose messages run on one background thread. All instances share that thread,
 * which is created the first time an instance is built.
 */
package com.valbelia.bluetooth;

import android.os.HandlerThread;
import android.os.Looper;

import com.valbelia.bluetooth.utils.Log;

public class OtherHandler<T> extends HandlerBase<T> {
   private static HandlerThread looperThread;

   public OtherHandler(T owner) {
      super(obtainLooper(), owner);
   }

   // Lazily starts one shared background thread for all instances
   private static Looper obtainLooper() {
      synchronized (OtherHandler.class) {
         if (looperThread == null) {
            Log.d("HandlerOther", "Creating new handler thread");
            looperThread = new HandlerThread("HandlerOther");
            looperThread.start();
         }
      }

      // getLooper is called outside the lock. HandlerThread.getLooper waits until the started
      // thread has prepared its looper.
      return looperThread.getLooper();
   }
}
