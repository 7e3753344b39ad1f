/*
 * Checks that DfuServiceController turns pause, resume and abort into local broadcasts that each
 * carry an int action code, and that calls which would not change its state send nothing. A
 * receiver registered on LocalBroadcastManager collects the codes. That manager delivers on the
 * main looper, so the test idles the looper before reading them.
 */
package com.obvelio.fundo.dfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Pause, resume and abort of a running update reach the DFU service as local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceControllerTest {
    @Test
    public void pauseResumeAbortAreBroadcastOnceEachInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // -1 marks a broadcast that arrived without the action extra, which would fail the
                // list check.
                actions.add(intent.getIntExtra("com.obvelio.fundo.dfu.extra.EXTRA_ACTION", -1));
            }
        }, new IntentFilter("com.obvelio.fundo.dfu.broadcast.BROADCAST_ACTION"));

        DfuServiceController controller = new DfuServiceController(context);
        controller.resume();           // not paused: nothing
        controller.pause();
        controller.pause();            // already paused: nothing
        assertTrue(controller.isPaused());
        controller.resume();
        controller.abort();
        controller.pause();            // aborted: nothing
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Only three of the seven calls changed state, so exactly three codes arrive, in call
        // order: pause gives 0, resume 1 and abort 2.
        assertEquals(List.of(0, 1, 2), actions);
        assertTrue(controller.isAborted());
    }
}
