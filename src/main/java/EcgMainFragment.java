/**
 * Java peer whose onCreate and onCreateView are forwarded to managed code through native methods
 * bound when the class loads. Constructors create the managed object only for this exact class,
 * and a lazily created list holds references the runtime attaches.
 */
public class EcgMainFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // Two entries are concatenated, one per forwarded callback; each JNI descriptor must match
        // its native method, e.g. (Landroid/os/Bundle;)V for n_onCreate, which takes a Bundle and
        // returns void.
        __md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" + "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";

        mono.android.Runtime.register("SmartWatch.Droid.Fragments.EcgMainFragment, SmartWatch.Droid", EcgMainFragment.class, __md_methods);
    }

    public EcgMainFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == EcgMainFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgMainFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }

    public EcgMainFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == EcgMainFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgMainFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }

    /**
     * Android calls this before onCreateView; whatever Bundle it supplies, null included, is
     * handed to the native method unchanged.
     */
    public void onCreate(android.os.Bundle savedInstanceState) {
        n_onCreate(savedInstanceState);
    }

    private native void n_onCreate(android.os.Bundle savedInstanceState);

    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
        // Created lazily, so a fragment that never receives a reference allocates no list.
        if (refList == null) {
            refList = new java.util.ArrayList();
        }

        refList.add(obj);
    }

    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }
}
