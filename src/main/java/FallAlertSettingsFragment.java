/**
 * Java peer for a managed fragment that forwards only onCreateView, through a native method
 * registered when the class loads. Constructors activate the managed object solely for this exact
 * class, and the reference list pins objects the runtime attaches.
 */
public class FallAlertSettingsFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // A single entry binds n_onCreateView; its descriptor has to match the Java declaration's
        // three parameters and View return type.
        __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.FallAlertSettingsFragment, SmartWatch.Droid", FallAlertSettingsFragment.class, __md_methods);
    }


    public FallAlertSettingsFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == FallAlertSettingsFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FallAlertSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public FallAlertSettingsFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == FallAlertSettingsFragment.class) {
            // Choosing "System.Int32, mscorlib" as the signature routes activation to the managed
            // constructor that takes layoutId.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.FallAlertSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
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
        // The list is created on the first call; later calls append, duplicates included.
        refList.add(obj);
    }

    public void monodroidClearReferences() {
        if (refList != null) {
            refList.clear();
        }
    }
}
