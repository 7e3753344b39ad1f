/*
 * Checks that a HandlerMain posts tasks to the main looper, drops a delayed task once it is
 * cancelled, and skips tasks after its owner reference is cleared, and that an OtherHandler runs
 * its task off the calling thread.
 */
package com.valbelia.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's handlers: tasks run on their looper while the owner lives, and can be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class HandlerBaseTest {
    @Test
    public void tasksRunOnTheLooperOnlyWhileTheOwnerLivesUnlessCancelled() throws Exception {
        Object owner = new Object();
        List<String> ran = new ArrayList<>();
        HandlerMain<Object> main = new HandlerMain<>(owner);
        Runnable later = () -> ran.add("later");
        main.execute(() -> ran.add("now"));
        main.executeDelayed(later, 1000);
        assertTrue(main.hasTask(later));
        main.cancel(later);
        assertFalse(main.hasTask(later));
        // Running the main looper to its end also passes the 1000 ms delay, so "later" would have
        // run had cancel not removed it.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(List.of("now"), ran);

        // Once the handler's reference is cleared, the next task is posted but must not run, so
        // the list stays at "now".
        main.reference.clear();
        main.execute(() -> ran.add("orphan"));
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(List.of("now"), ran);

        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda record its thread, and the latch makes the test read
        // it only after that write.
        Thread[] thread = new Thread[1];
        new OtherHandler<>(owner).execute(() -> {
            thread[0] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), thread[0]);
    }
}
