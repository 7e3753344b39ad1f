import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import mono.android.PeerChecks;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the unnamed package is joined to the runtime: registered, activated, its callbacks handed over. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenRegistersActivatesAndHandsOverItsCallbacks() throws Exception {
        List<Class<?>> screens = PeerChecks.classesIn("", false);
        assertEquals(63, screens.size());
        for (Class<?> screen : screens) {
            Object peer = PeerChecks.activate(screen);
            String managed = TypeManager.activations.get(TypeManager.activations.size() - 1).managedType();
            assertEquals(managed.replaceAll("^SmartWatch\\.Droid\\.Fragments\\.(Dialogs\\.)?", ""), screen.getName() + ", SmartWatch.Droid");
            PeerChecks.handsOverEveryCallback(peer);

            Object withLayout = screen.getConstructor(int.class).newInstance(42);
            TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
            assertSame(withLayout, activation.instance());
            assertEquals(List.of(managed, "System.Int32, mscorlib", List.of(42)),
                    List.of(activation.managedType(), activation.signature(), List.of(activation.args())));
        }
    }
}
