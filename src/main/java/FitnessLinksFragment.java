/**
 * Java peer for a managed fragment that hands its onCreateView callback to managed code through a
 * native method registered when the class loads. Each constructor activates the managed object
 * only for this exact class, and a lazily created list keeps attached objects reachable.
 */
public class FitnessLinksFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // One entry maps n_onCreateView to its JNI descriptor and handler name.
        __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.FitnessLinksFragment, SmartWatch.Droid", FitnessLinksFragment.class, __md_methods);
    }


    public FitnessLinksFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == FitnessLinksFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FitnessLinksFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public FitnessLinksFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == FitnessLinksFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FitnessLinksFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }


    /**
     * The native method's View is returned to Android unchanged.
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
        refList.add(obj);
    }

    public void monodroidClearReferences() {
        // Skipped when nothing was ever added, since the list is only created by
        // monodroidAddReference.
        if (refList != null) {
            refList.clear();
        }
    }
}
