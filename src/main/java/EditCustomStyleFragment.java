/**
 * Java peer for a managed fragment built on crc6467e98acae9daef7c.BaseFragment_1, forwarding
 * onCreateView and onActivityResult to native methods bound at class load. Constructors activate
 * the managed object only for this exact class, and a lazily created list keeps runtime-attached
 * objects reachable.
 */
public class EditCustomStyleFragment extends crc6467e98acae9daef7c.BaseFragment_1 implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type and its overridden methods with the Mono runtime.
    static {
        // The onActivityResult entry's descriptor (IILandroid/content/Intent;)V encodes two ints
        // and an Intent with a void return, matching n_onActivityResult's parameter order.
        __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" + "n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.EditCustomStyleFragment, SmartWatch.Droid", EditCustomStyleFragment.class, __md_methods);
    }

    public EditCustomStyleFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == EditCustomStyleFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EditCustomStyleFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }

    public EditCustomStyleFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == EditCustomStyleFragment.class) {
            // The int signature and boxed layoutId pick the managed constructor with one int
            // parameter.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.EditCustomStyleFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }

    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return n_onCreateView(inflater, container, savedInstanceState);
    }

    private native android.view.View n_onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

    /**
     * The request code, result code and Intent reach managed code unchanged; nothing here filters
     * or matches results to their requests.
     */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        n_onActivityResult(requestCode, resultCode, data);
    }

    private native void n_onActivityResult(int requestCode, int resultCode, android.content.Intent data);

    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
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
