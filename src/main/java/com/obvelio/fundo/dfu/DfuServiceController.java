/*
 * Controls a running firmware update by sending in-process local broadcasts with an action code: 0
 * pauses, 1 resumes, 2 aborts. Two flags keep the requests consistent: abort is final and sent
 * once, pause needs a running update, and resume needs a paused one. Repeated or out-of-order
 * calls send nothing.
 */
package com.obvelio.fundo.dfu;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DfuServiceController implements DfuController {

    // 是否取消升级
    private boolean aborted;
    // 是否暂停中
    private boolean paused;

    private final LocalBroadcastManager broadcastManager;

    DfuServiceController(@NonNull Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 取消升级
     */
    @Override
    public void abort() {
        if (!aborted) {
            aborted = true;
            // Clears the pause flag so isPaused reads false after an abort; later pause or resume
            // calls are refused by the aborted check.
            paused = false;

            // The three broadcasts differ only in the extra's value; receivers must match this
            // action string and extra key.
            final Intent pauseAction = new Intent("com.obvelio.fundo.dfu.broadcast.BROADCAST_ACTION");
            pauseAction.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ACTION", 2);
            broadcastManager.sendBroadcast(pauseAction);
        }
    }

    /**
     * 是否已经取消升级
     *
     * @return true表示已取消升级, 否则false
     */
    public boolean isAborted() {
        return aborted;
    }

    /**
     * 是否暂停升级
     *
     * @return true表示已暂停, 否则false
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 暂停升级
     */
    @Override
    public void pause() {
        if (!aborted && !paused) {
            paused = true;

            final Intent pauseAction = new Intent("com.obvelio.fundo.dfu.broadcast.BROADCAST_ACTION");
            pauseAction.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ACTION", 0);
            broadcastManager.sendBroadcast(pauseAction);
        }
    }

    /**
     * 继续升级
     */
    @Override
    public void resume() {
        if (!aborted && paused) {
            paused = false;

            final Intent pauseAction = new Intent("com.obvelio.fundo.dfu.broadcast.BROADCAST_ACTION");
            pauseAction.putExtra("com.obvelio.fundo.dfu.extra.EXTRA_ACTION", 1);
            broadcastManager.sendBroadcast(pauseAction);
        }
    }

}
