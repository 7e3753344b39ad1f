/*
 * Makes sure a status exists, then posts AcceptStatusRunnable to the given handler, which hands
 * that status to the callback on the handler's thread.
 */
package com.valbelia.bluetooth;

import androidx.core.util.Consumer;

import com.valbelia.bluetooth.bean.CustomClockDialStatus;

class EnsureStatusRunnable implements Runnable {
   final BluetoothHelper helper;
   final Consumer callback;
   /**
    * One-element holder shared with AcceptStatusRunnable, which reads slot 0 when it runs.
    */
   final CustomClockDialStatus[] statuses;

   EnsureStatusRunnable(BluetoothHelper helper, Consumer callback, CustomClockDialStatus[] statuses, HandlerBase handler) {
      this.helper = helper;
      this.callback = callback;
      this.statuses = statuses;
      this.handler = handler;
   }
   final HandlerBase handler;

   @Override
   public void run() {
      // With no callback, nothing is filled in or posted.
      if (this.callback != null) {
         // A missing status is replaced by a new default one, so the callback receives an object
         // rather than null.
         if (this.statuses[0] == null) {
            this.statuses[0] = new CustomClockDialStatus();
         }

         this.handler.execute(new AcceptStatusRunnable(this));
      }

   }
}
