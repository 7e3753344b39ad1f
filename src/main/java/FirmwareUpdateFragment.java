/**
 * Java peer for a managed fragment forwarding onCreateView, onResume and onPause to native methods
 * bound at class load. Constructors call super first and then activate the managed object only
 * when this exact class is constructed; a lazily built list holds runtime-attached references.
 */
public class FirmwareUpdateFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // Three entries are concatenated, one per forwarded callback, and each descriptor must
        // match its native method's Java signature.
        __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" + "n_onResume:()V:GetOnResumeHandler\n" + "n_onPause:()V:GetOnPauseHandler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.FirmwareUpdateFragment, SmartWatch.Droid", FirmwareUpdateFragment.class, __md_methods);
    }


    public FirmwareUpdateFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == FirmwareUpdateFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FirmwareUpdateFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public FirmwareUpdateFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == FirmwareUpdateFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FirmwareUpdateFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }


    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


    /**
     * Both onResume and the onPause below forward straight to native code, so the fragment's
     * foreground behaviour lies entirely in the managed handlers.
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
        // Added objects stay referenced until monodroidClearReferences empties the list.
        refList.add(obj);
    }

    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }
}
