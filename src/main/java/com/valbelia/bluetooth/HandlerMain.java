package com.valbelia.bluetooth;

import android.os.Looper;

/**
 * A HandlerBase on the main thread.
 */
public class HandlerMain<T> extends HandlerBase<T> {
   public HandlerMain(T owner) {
      super(Looper.getMainLooper(), owner);
   }
}
