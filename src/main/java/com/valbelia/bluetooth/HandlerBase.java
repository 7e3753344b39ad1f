/*
 * Handler that runs posted Runnables as messages with what 0, and drops every message once the
 * owner it holds weakly has been garbage collected. Each Runnable is sent as the message object,
 * so the same instance is what cancel and hasTask match against. The resend methods replace
 * pending messages of one what value with a single new delayed message.
 */
package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerBase<T> extends Handler {
   /**
    * The what value for posted Runnables. The methods below use the literal 0 for it.
    */
   public static final int WHAT_RUNNABLE = 0;
   /**
    * Weak, so that pending messages do not keep the owner alive.
    */
   protected WeakReference<T> reference;

   public HandlerBase(Looper looper, T owner) {
      super(looper);
      this.reference = new WeakReference<>(owner);
   }

   /**
    * Without a looper argument, Handler binds to the calling thread's looper.
    */
   public HandlerBase(T owner) {
      this.reference = new WeakReference<>(owner);
   }

   public void cancel(Runnable runnable) {
      if (runnable != null) {
         this.removeMessages(0, runnable);
      }
   }

   public void execute(Runnable runnable) {
      this.executeDelayed(runnable, 0L);
   }

   public void executeDelayed(Runnable runnable, long delayMillis) {
      if (runnable != null) {
         this.sendMessageDelayed(this.obtainMessage(0, runnable), delayMillis);
      }
   }

   @Override
   public void handleMessage(Message message) {
      // Once the owner has been collected, every message is ignored, including queued Runnables.
      if (this.reference.get() == null) {
         return;
      }

      if (message.what == 0) {
         Object obj = message.obj;
         if (obj instanceof Runnable) {
            ((Runnable) obj).run();
         }
      }

   }

   public boolean hasTask(Runnable runnable) {
      boolean result;
      if (runnable != null) {
         result = this.hasMessages(0, runnable);
      } else {
         result = false;
      }

      return result;
   }

   public void resendEmptyMessageDelayed(int what, long delayMillis) {
      // Pending messages with this what are removed first, so the new one replaces them rather
      // than adding to them.
      this.removeMessages(what);
      this.sendEmptyMessageDelayed(what, delayMillis);
   }

   public void resendMessageDelayed(Message message, long delayMillis) {
      this.removeMessages(message.what);
      this.sendMessageDelayed(message, delayMillis);
   }
}
