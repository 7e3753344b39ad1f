/*
 * Helpers that find compiled peer classes, create them, and call every callback listed in their
 * __md_methods table, checking what the runtime recorded after each step. Runtime.registrations,
 * TypeManager.activations and Runtime.calls are read in recorded order, and the activation and
 * call checks take the last entry, so the step under test must be the latest thing recorded.
 * classesIn loads classes with Class.forName, which runs their static initializers, before
 * activate looks for their registration.
 */
package mono.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** Checks that a Java peer is joined to the runtime stand-in as the Xamarin runtime would join it. */
public final class PeerChecks {
    private PeerChecks() {}

    /** The concrete classes compiled under target/classes/{dir}, in the package dir names. */
    public static List<Class<?>> classesIn(String dir, boolean deep) throws ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        File root = new File("target/classes");
        // A work list walks the tree breadth first, and subdirectories are queued only when deep
        // is set.
        List<File> todo = new ArrayList<>(List.of(new File(root, dir)));
        while (!todo.isEmpty()) {
            for (File f : todo.remove(0).listFiles()) {
                if (f.isDirectory() && deep) todo.add(f);
                // Non-class files and nested classes, whose file names contain $, are skipped.
                if (!f.getName().endsWith(".class") || f.getName().contains("$")) continue;
                // The path relative to target/classes, with / turned into dots and .class dropped,
                // gives the class name.
                String name = root.toPath().relativize(f.toPath()).toString().replace(".class", "").replace('/', '.');
                Class<?> type = Class.forName(name);
                // Abstract classes and interfaces can't be constructed by activate, so they are
                // left out.
                if (!Modifier.isAbstract(type.getModifiers()) && !type.isInterface()) found.add(type);
            }
        }
        return found;
    }

    /** Checks the class's registration, creates the peer with () and checks its activation. */
    public static Object activate(Class<?> type) throws Exception {
        Runtime.Registration registration = Runtime.registrations.stream()
                .filter(r -> r.javaClass() == type).findFirst().orElseThrow(() -> new AssertionError(type + " not registered"));
        // The static __md_methods string must equal the method table the class registered.
        assertEquals(type.getField("__md_methods").get(null), registration.methods());
        Object peer = type.getConstructor().newInstance();
        // Constructing the peer must add an activation, and the newest one must be this instance,
        // with the registered managed type and an empty signature for the no-argument constructor.
        TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
        assertSame(peer, activation.instance());
        assertEquals(registration.managedType(), activation.managedType());
        assertEquals("", activation.signature());
        return peer;
    }

    /** Calls each method of the peer's method table as its caller would, and checks the runtime got the same arguments. */
    public static void handsOverEveryCallback(Object peer) throws Exception {
        String methods = (String) peer.getClass().getField("__md_methods").get(null);
        // Entries are separated by newlines, and empty ones, such as the one after a trailing
        // newline, are skipped.
        for (String line : methods.split("\n")) {
            if (line.isEmpty()) continue;
            // Each entry reads name:descriptor, and anything after that is ignored; the name
            // carries a two-character prefix, n_ in the scan callback case, that the Java method
            // lacks.
            String[] entry = line.split(":");
            // The descriptor is resolved with the peer's class loader, so parameter types from the
            // peer's packages can be found.
            MethodType type = MethodType.fromMethodDescriptorString(entry[1], peer.getClass().getClassLoader());
            Method callback = peer.getClass().getMethod(entry[0].substring(2), type.parameterArray());
            Object[] args = new Object[type.parameterCount()];
            for (int i = 0; i < args.length; i++) args[i] = sample(type.parameterType(i), i);
            callback.invoke(peer, args);
            Runtime.Call call = Runtime.calls.get(Runtime.calls.size() - 1);
            assertSame(peer, call.peer());
            assertEquals(entry[0] + entry[1], call.method());
            // The runtime must receive the prefixed name plus the descriptor and the same
            // arguments in order, for example n_onScanResult(ILandroid/bluetooth/le/ScanResult;)V
            // with 1 and the result.
            assertArrayEquals(peer.getClass().getName() + "." + entry[0], args, call.args());
        }
    }

    /** A value of the type that differs from position to position, so that swapped arguments show. */
    static Object sample(Class<?> type, int i) throws Exception {
        // Values shift with position i: position 0 gives the int 7, position 1 gives 8, and so on.
        Context context = RuntimeEnvironment.getApplication();
        if (type == int.class) return 7 + i;
        if (type == long.class) return 70L + i;
        if (type == float.class) return 1.5f + i;
        if (type == double.class) return 2.5 + i;
        // Booleans alternate, so only neighbouring boolean arguments differ.
        if (type == boolean.class) return i % 2 == 0;
        if (type == byte.class) return (byte) (3 + i);
        if (type == short.class) return (short) (5 + i);
        if (type == char.class) return (char) ('a' + i);
        if (type == String.class) return "arg" + i;
        // Arrays have length 1 + i and default elements.
        if (type.isArray()) return Array.newInstance(type.getComponentType(), 1 + i);
        if (type == List.class) return new ArrayList<>(List.of(i));
        if (type == LayoutInflater.class) return LayoutInflater.from(context);
        // Any supertype of FrameLayout, such as View or Object, gets a FrameLayout.
        if (type.isAssignableFrom(FrameLayout.class)) return new FrameLayout(context);
        if (type == Bundle.class) return new Bundle();
        if (type == android.bluetooth.BluetoothDevice.class)
            return android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:5" + i);
        try {
            // Any other type uses its public no-argument constructor when it has one, and gets
            // null otherwise.
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
