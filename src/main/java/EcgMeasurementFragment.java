/**
 * Java peer for a managed fragment that forwards four lifecycle callbacks (onCreate, onCreateView,
 * onResume, onPause) to native methods bound at class load. Constructors trigger managed
 * activation only for this exact class, and a lazily created list keeps runtime-attached objects
 * reachable.
 */
public class EcgMeasurementFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // Four entries, one per forwarded callback; the ()V descriptors for onResume and onPause
        // mark methods with no parameters and no return value.
        __md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" + "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" + "n_onResume:()V:GetOnResumeHandler\n" + "n_onPause:()V:GetOnPauseHandler\n";

        mono.android.Runtime.register("SmartWatch.Droid.Fragments.EcgMeasurementFragment, SmartWatch.Droid", EcgMeasurementFragment.class, __md_methods);
    }

    public EcgMeasurementFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == EcgMeasurementFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgMeasurementFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }

    public EcgMeasurementFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == EcgMeasurementFragment.class) {
            // Passing the int signature and boxed layoutId selects the managed constructor with
            // one int parameter, matching the super call.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgMeasurementFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        n_onCreate(savedInstanceState);
    }

    private native void n_onCreate(android.os.Bundle savedInstanceState);

    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

    /**
     * Android calls onResume and onPause in alternating pairs as the fragment enters and leaves
     * the foreground; each only forwards to its native counterpart.
     */
    public void onResume() {
        n_onResume();
    }

    private native void n_onResume();

    public void onPause() {
        n_onPause();
    }

    private native void n_onPause();

    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
        if (refList == null) {
            refList = new java.util.ArrayList();
        }

        refList.add(obj);
    }

    public void monodroidClearReferences() {
        // Clearing empties the list but keeps it allocated, so later additions reuse the same
        // list.
        if (refList != null) {
            refList.clear();
        }
    }
}
