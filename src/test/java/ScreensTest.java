import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the unnamed package is joined to the runtime: registered, activated, its callbacks handed over. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenRegistersActivatesAndHandsOverItsCallbacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<Class<?>, Object> samples = Map.of(Bundle.class, new Bundle(), Intent.class, new Intent(),
                LayoutInflater.class, LayoutInflater.from(context), android.view.ViewGroup.class, new FrameLayout(context),
                android.view.View.class, new FrameLayout(context), int.class, 7, boolean.class, true);
        File[] screens = new File("target/classes").listFiles((d, n) -> n.endsWith(".class") && !n.contains("$"));
        assertEquals(63, screens.length);
        for (File file : screens) {
            Class<?> screen = Class.forName(file.getName().replace(".class", ""));
            String methods = (String) screen.getField("__md_methods").get(null);
            Runtime.Registration registration = Runtime.registrations.get(Runtime.registrations.size() - 1);
            assertSame(screen, registration.javaClass());
            assertEquals(methods, registration.methods());
            assertEquals(registration.managedType(), "SmartWatch.Droid.Fragments." + (registration.managedType().contains(".Dialogs.") ? "Dialogs." : "") + screen.getName() + ", SmartWatch.Droid");

            Object peer = screen.getConstructor(int.class).newInstance(42);
            TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
            assertEquals(List.of(registration.managedType(), "System.Int32, mscorlib", peer, List.of(42)),
                    List.of(activation.managedType(), activation.signature(), activation.instance(), List.of(activation.args())));
            peer = screen.getConstructor().newInstance();
            assertSame(peer, TypeManager.activations.get(TypeManager.activations.size() - 1).instance());

            for (String line : methods.split("\n")) {
                if (line.isEmpty()) continue;
                String[] entry = line.split(":");
                MethodType type = MethodType.fromMethodDescriptorString(entry[1], screen.getClassLoader());
                Method callback = screen.getMethod(entry[0].substring(2), type.parameterArray());
                Object[] args = type.parameterList().stream().map(samples::get).toArray();
                callback.invoke(peer, args);
                Runtime.Call call = Runtime.calls.get(Runtime.calls.size() - 1);
                assertSame(peer, call.peer());
                assertEquals(entry[0] + entry[1], call.method());
                assertArrayEquals(screen.getName() + "." + entry[0], args, call.args());
            }
        }
    }
}
