/**
 * Java-side peer for a managed fragment that overrides no callbacks, so every lifecycle method
 * runs the superclass version; it only registers its managed type name and creates the managed
 * object when constructed.
 */
public class DrinkingWaterReminderSettingsFragment extends crc6467e98acae9daef7c.BaseFragment implements mono.android.IGCUserPeer {
    public static final String __md_methods;

    // Registers the managed type with the Mono runtime.
    static {
        // With no method entries, registration maps the type name alone and binds no native
        // methods.
        __md_methods = "";
        mono.android.Runtime.register("SmartWatch.Droid.Fragments.DrinkingWaterReminderSettingsFragment, SmartWatch.Droid", DrinkingWaterReminderSettingsFragment.class, __md_methods);
    }


    public DrinkingWaterReminderSettingsFragment() {
        super();

        // Only create the managed peer when this exact class is instantiated.
        if (this.getClass() == DrinkingWaterReminderSettingsFragment.class) {
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.DrinkingWaterReminderSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[]{});
        }
    }


    public DrinkingWaterReminderSettingsFragment(int layoutId) {
        super(layoutId);

        if (this.getClass() == DrinkingWaterReminderSettingsFragment.class) {
            // The int signature together with layoutId lets the runtime choose the managed
            // constructor with one int parameter, mirroring the super call above.
            mono.android.TypeManager.Activate("SmartWatch.Droid.Fragments.DrinkingWaterReminderSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[]{layoutId});
        }
    }

    private java.util.ArrayList refList;

    public void monodroidAddReference(java.lang.Object obj) {
        if (refList == null) {
            refList = new java.util.ArrayList();
        }

        refList.add(obj);
    }

    public void monodroidClearReferences() {
        // The null check covers a fragment that never had a reference added, where clearing is a
        // no-op.
        if (refList != null) {
            refList.clear();
        }
    }
}
