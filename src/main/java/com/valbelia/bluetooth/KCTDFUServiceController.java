/*
 * Wraps a DfuServiceController as a DfuController. It passes abort, pause and resume straight to
 * that controller, along with the two state queries.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;

import com.obvelio.fundo.dfu.DfuController;
import com.obvelio.fundo.dfu.DfuServiceController;

@Deprecated
public class KCTDFUServiceController implements DfuController {
   private DfuServiceController delegate;

   /**
    * Package-private, so wrappers can only be created inside this package.
    */
   KCTDFUServiceController(@NonNull DfuServiceController delegate) {
      this.delegate = delegate;
   }

   @Override
   public void abort() {
      this.delegate.abort();
   }

   public boolean isAborted() {
      return this.delegate.isAborted();
   }

   public boolean isPaused() {
      return this.delegate.isPaused();
   }

   @Override
   public void pause() {
      this.delegate.pause();
   }

   @Override
   public void resume() {
      this.delegate.resume();
   }
}
