/*
 * Hands the first status held by the parent runnable to that runnable's callback, when posted to
 * the parent's handler.
 */
package com.valbelia.bluetooth;

class AcceptStatusRunnable implements Runnable {
   final EnsureStatusRunnable parent;

   AcceptStatusRunnable(EnsureStatusRunnable parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      EnsureStatusRunnable outer = this.parent;
      outer.callback.accept(outer.statuses[0]);
   }
}
