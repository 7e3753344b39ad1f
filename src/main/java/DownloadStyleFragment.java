/**
 * Java-side peer for a managed fragment type. Loading the class registers its managed type name
 * and one native callback with the Mono runtime, and each constructor asks the runtime to build
 * the matching managed object. onCreateView crosses into managed code through a native method. The
 * two monodroid reference methods let the runtime attach objects to this instance and later
 * release them.
 */
public class DownloadStyleFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // Each newline-terminated entry holds a native method name, a JNI descriptor and a handler
        // name, split by colons; the descriptor must match n_onCreateView's parameters and return
        // type exactly.
        __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.DownloadStyleFragment, SmartWatch.Droid", DownloadStyleFragment.class, __md_methods);
    }


    public DownloadStyleFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == DownloadStyleFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.DownloadStyleFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public DownloadStyleFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == DownloadStyleFragment.class) {
            // The "System.Int32, mscorlib" signature selects the managed constructor taking one
            // int, and layoutId is autoboxed into the argument array in that position.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.DownloadStyleFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }


    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
        if (refList == null) {
            refList = new java.util.ArrayList();
        }
        // The list is created on first use and accepts duplicates; objects held here stay
        // reachable for as long as this fragment is.
        refList.add(obj);
    }

    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }
}
