/*
 * Java peer that lets a managed dialog fragment live inside Android. Class loading binds it to its
 * managed type together with one native override. Each constructor then activates the managed
 * object, unless a subclass is being built and will activate its own type. onCreateView forwards
 * straight into managed code, and refList holds objects the managed side needs kept alive.
 */
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectFallDownSensitivityFragment extends BaseDialogFragment_1 implements IGCUserPeer {
	/**
	 * The format is name:signature:handler plus a newline, with one line per overridden method.
	 * The register call below repeats this literal rather than reading the field.
	 */
	public static final String __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
	private ArrayList refList;

	// Binds this Java peer to its managed type and native methods
	static {
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectFallDownSensitivityFragment, SmartWatch.Droid",
				SelectFallDownSensitivityFragment.class,
				"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n");
	}

	public SelectFallDownSensitivityFragment() {
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectFallDownSensitivityFragment.class) {
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectFallDownSensitivityFragment, SmartWatch.Droid",
					"", this, new Object[0]);
		}
	}

	public SelectFallDownSensitivityFragment(int contentLayoutId) {
		super(contentLayoutId);
		if (getClass() == SelectFallDownSensitivityFragment.class) {
			// The boxed contentLayoutId and the signature System.Int32 select the managed
			// constructor with a single int parameter. The no-argument constructor passes an empty
			// signature instead.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectFallDownSensitivityFragment, SmartWatch.Droid",
					"System.Int32, mscorlib", this, new Object[]{contentLayoutId});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return n_onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void monodroidAddReference(Object o) {
		if (refList == null) {
			refList = new ArrayList<>();
		}
		refList.add(o);
	}

	@Override
	public void monodroidClearReferences() {
		// The field is read once into a local. Clearing keeps the list object, so later adds reuse
		// it, and if nothing was ever added this does nothing.
		ArrayList refList = this.refList;
		if (refList != null) {
			refList.clear();
		}
	}

	/**
	 * Has no Java body. The runtime links it to the handler named in __md_methods.
	 */
	private native View n_onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
