/**
 * Java peer for a managed fragment whose onCreate and onCreateView run in managed code through
 * native methods registered when the class loads. Each constructor calls super first, then
 * activates the managed object only if no subclass is being built.
 */
public class EcgTutorialFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // The two concatenated entries must name n_onCreate and n_onCreateView with descriptors
        // matching their Java declarations, or binding those native methods fails.
        __md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" + "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.EcgTutorialFragment, SmartWatch.Droid", EcgTutorialFragment.class, __md_methods);
    }


    public EcgTutorialFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == EcgTutorialFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgTutorialFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public EcgTutorialFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == EcgTutorialFragment.class) {
            // The managed constructor is selected by the "System.Int32, mscorlib" signature, with
            // layoutId boxed as its single argument.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EcgTutorialFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }


    public void onCreate(android.os.Bundle savedInstanceState) {
        n_onCreate(savedInstanceState);
    }

    private native void n_onCreate(android.os.Bundle savedInstanceState);


    /**
     * The View returned by the native method is passed back to Android as is.
     */
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
        if (refList == null) {
            refList = new java.util.ArrayList();
        }
        // Duplicates and repeated additions are kept; nothing is removed until
        // monodroidClearReferences runs.
        refList.add(obj);
    }

    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }
}
