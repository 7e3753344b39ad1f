/*
 * Finds every peer class in the default package and, for each, checks its registration and
 * activation and hosts it through a full lifecycle in an activity. The checks rely on the runtime
 * and type manager appending each handed-over call and each activation to shared static lists. The
 * test reads those lists either from their end or from an index taken before acting. The lifecycle
 * check reads each class's own __md_methods and compares the recorded arguments with the JNI
 * descriptors listed there. A second test hosts one plain screen and one dialog and checks the
 * visible hint and the cancel hand-over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Set;
import mono.android.PeerChecks;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every screen of the unnamed package is joined to the runtime, registered and activated, and
 * hosted by Android: added to an activity (a dialog shown), resumed, paused and destroyed, each
 * lifecycle callback it overrides handed over with Android's arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Only __md_methods entries with these names are checked; entries with any other name are
     * skipped.
     */
    static final Set<String> LIFECYCLE = Set.of("n_onCreate", "n_onCreateView", "n_onViewCreated", "n_onResume", "n_onPause", "n_onDestroy");

    @Test
    public void everyScreenRegistersActivatesShowsItsLayoutAndLivesThroughItsLifecycleInAnActivity() throws Exception {
        List<Class<?>> screens = PeerChecks.classesIn("", false);
        // Pins the exact number of classes found, so adding or removing a screen class means
        // changing this count.
        assertEquals(63, screens.size());
        for (Class<?> screen : screens) {
            PeerChecks.activate(screen);
            // PeerChecks.activate is expected to append an activation, so the last one recorded is
            // taken as this screen's.
            String managed = TypeManager.activations.get(TypeManager.activations.size() - 1).managedType();
            // The regex strips the fragments namespace and its optional Dialogs segment. What
            // remains must be the Java class name plus the assembly suffix, so a class named X
            // matches a managed type X in either namespace.
            assertEquals(managed.replaceAll("^SmartWatch\\.Droid\\.Fragments\\.(Dialogs\\.)?", ""), screen.getName() + ", SmartWatch.Droid");

            // Built with a layout id, so that it shows a view.
            int layout = android.R.layout.simple_list_item_1;
            // The int constructor passes the layout id to Fragment, which inflates it as the view;
            // the text1 lookup after hosting depends on this.
            Fragment withLayout = (Fragment) screen.getConstructor(int.class).newInstance(layout);
            TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
            assertSame(withLayout, activation.instance());
            // The activation must carry this screen's managed type, the Int32 signature and
            // exactly the layout id as its one argument.
            assertEquals(List.of(managed, "System.Int32, mscorlib", List.of(layout)),
                    List.of(activation.managedType(), activation.signature(), List.of(activation.args())));

            // Recording the size first excludes every call made before hosting from the slice
            // searched below.
            int from = Runtime.calls.size();
            ActivityController<FragmentActivity> host = host(withLayout);
            assertNotNull(withLayout.requireView().findViewById(android.R.id.text1));
            // Pausing, stopping and destroying the host drives the onPause and onDestroy
            // callbacks, so they appear among the recorded calls.
            host.pause().stop().destroy();
            List<Runtime.Call> calls = Runtime.calls.subList(from, Runtime.calls.size());
            // Each line is split on ':' and its first two fields are used as name and JNI
            // descriptor. For example "n_onPause:()V" gives n_onPause and ()V, and the call is
            // looked up as "n_onPause()V".
            for (String line : ((String) screen.getField("__md_methods").get(null)).split("\n")) {
                String[] entry = line.split(":");
                if (!LIFECYCLE.contains(entry[0])) continue;
                // Matching by identity ignores calls on the instance that activate created, so
                // only the hosted fragment's calls count.
                Runtime.Call call = calls.stream().filter(c -> c.peer() == withLayout && c.method().equals(entry[0] + entry[1])).findFirst()
                        .orElseThrow(() -> new AssertionError(screen.getName() + "." + entry[0] + " not handed over"));
                // wrap() boxes primitive parameter types so that isInstance works on the recorded
                // arguments; an int parameter, for example, is checked as Integer.
                MethodType type = MethodType.fromMethodDescriptorString(entry[1], screen.getClassLoader()).wrap();
                for (int i = 0; i < type.parameterCount(); i++) {
                    Object arg = call.args()[i];
                    // Null passes for any parameter type, since Android may hand over null, such
                    // as a null saved-state Bundle to onCreate.
                    assertTrue(call.method(), arg == null || type.parameterType(i).isInstance(arg));
                }
            }
        }
    }

    @Test
    public void aScreenAnswersItsVisibleHintAndADialogHandsOverItsCancel() throws Exception {
        SetupGeneralFragment setup = new SetupGeneralFragment();
        host(setup);
        // Hosting is expected to leave the hint at true.
        assertTrue(setup.getUserVisibleHint());

        RateAppDialogFragment rate = new RateAppDialogFragment();
        host(rate);
        DialogInterface dialog = rate.requireDialog();
        // The cancel callback may be delivered through the main looper, so the looper is idled
        // before the last recorded call is read.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        Runtime.Call cancel = Runtime.calls.get(Runtime.calls.size() - 1);
        assertEquals(List.of(rate, "n_onCancel(Landroid/content/DialogInterface;)V"), List.of(cancel.peer(), cancel.method()));
        // The managed onCancel must receive the same dialog object that requireDialog returned.
        assertSame(dialog, cancel.args()[0]);
    }

    /** An activity, resumed, that shows the screen: a dialog as a dialog, any other in its content. */
    static ActivityController<FragmentActivity> host(Fragment screen) {
        // setup() creates, starts and resumes the activity, so a fragment added afterwards is
        // moved up to resumed as well.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // showNow and commitNow run synchronously, so the view or dialog exists as soon as host
        // returns.
        if (screen instanceof DialogFragment) {
            ((DialogFragment) screen).showNow(host.get().getSupportFragmentManager(), "screen");
        } else {
            // A plain fragment goes into the activity's content frame, which gives its layout a
            // parent.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        }
        return host;
    }
}
