/*
 * Loads every concrete class compiled under the listed bridge and service directories and
 * activates each through PeerChecks. It then drives every callback in each class's method table
 * and checks that the runtime sees each call with the same peer and arguments. A second test hands
 * a platform ScanResult straight to one scan callback.
 */
package mono;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import branevan.DafitBluetoothService_DafitScanCallback;
import java.util.ArrayList;
import java.util.List;
import mono.android.PeerChecks;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The outside SDKs' callbacks reach the app: listener bridges and watch services hand them to the runtime. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    @Test
    public void everyBridgeAndWatchServiceHandsSdkCallbacksToRuntime() throws Exception {
        List<Class<?>> peers = new ArrayList<>();
        for (String dir : List.of("mono/com/caltenex", "mono/com/mediatek", "mono/com/samsung", "mono/com/zjw",
                "mono/com/oginotihiro", "mono/com/sybemex", "mono/com/obvelio", "mono/com/kct", "mono/no", "branevan", "pelteza", "obrofen", "garrivia", "belnotia")) {
            peers.addAll(PeerChecks.classesIn(dir, true));
        }
        // The sum, 84, is the total expected across all listed directories, so adding or removing
        // a class under them changes it.
        assertEquals(58 + 4 + 3 + 1 + 7 + 4 + 1 + 3 + 3, peers.size());
        for (Class<?> type : peers) PeerChecks.handsOverEveryCallback(PeerChecks.activate(type));
    }

    @Test
    public void scanCallbackHandsOverThePlatformScanResult() {
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"),
                null, -60, 123L);
        new DafitBluetoothService_DafitScanCallback().onScanResult(1, result);
        Runtime.Call call = Runtime.calls.get(Runtime.calls.size() - 1);
        // The name carries the n_ prefix and a JVM descriptor: an int and a ScanResult, returning
        // void.
        assertEquals("n_onScanResult(ILandroid/bluetooth/le/ScanResult;)V", call.method());
        assertArrayEquals(new Object[] {1, result}, call.args());
    }
}
