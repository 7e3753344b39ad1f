/*
 * Checks the application that Robolectric creates from the manifest. It must become
 * MonoPackageManager.context, carry the expected package name and hand onCreate to the runtime.
 * The test then prints what the runtime recorded.
 */
package zaldavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mono.MonoPackageManager;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: Robolectric creates the application named in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void startHandsContextAndOnCreateToRuntime() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MonoPackageManager.context);
        assertEquals("smartwatch.droid", app.getPackageName());
        // Only presence is checked, so other calls may come before or after n_onCreate()V.
        assertTrue(Runtime.calls.stream().anyMatch(c -> c.peer() == app && c.method().equals("n_onCreate()V")));

        // The printouts assert nothing; they list the context, registrations, activations and
        // calls in recorded order for reading in the test log.
        System.out.println("context: " + MonoPackageManager.context);
        Runtime.registrations.forEach(r -> System.out.println("registered: " + r.managedType() + " as " + r.javaClass().getName()));
        TypeManager.activations.forEach(a -> System.out.println("activated: " + a.managedType() + " (" + a.signature() + ")"));
        Runtime.calls.forEach(c -> System.out.println("handed over: " + c.peer().getClass().getName() + "." + c.method()));
    }
}
