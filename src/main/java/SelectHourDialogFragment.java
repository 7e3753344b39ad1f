/*
 * Java peer for a managed dialog fragment. Loading the class registers it and binds n_onCreateView
 * to a managed handler. Each constructor activates the managed object only when this exact class
 * is being built. onCreateView passes its three arguments through unchanged, and refList keeps
 * objects alive for the managed side until cleared.
 */
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectHourDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	/**
	 * Each line holds the native name, its JNI signature and the managed handler, separated by
	 * colons. The same text is passed to register, so keep both in step.
	 */
	public static final String __md_methods = "n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n";
	private ArrayList refList;

	// Binds this Java peer to its managed type and native methods
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectHourDialogFragment, SmartWatch.Droid",
				SelectHourDialogFragment.class,
				"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n");
	}

	public SelectHourDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectHourDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHourDialogFragment, SmartWatch.Droid", "",
					this, new Object[0]);
		}
	}

	public SelectHourDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectHourDialogFragment.class)
		{
			// The boxed contentLayoutId and the signature System.Int32 let the managed side pick
			// its one-int constructor.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHourDialogFragment, SmartWatch.Droid",
					"System.Int32, mscorlib", this, new Object[]{contentLayoutId});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view comes entirely from the managed handler bound at registration.
		return n_onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void monodroidAddReference(Object o)
	{
		if (refList == null)
		{
			refList = new ArrayList<>();
		}
		refList.add(o);
	}

	@Override
	public void monodroidClearReferences()
	{
		ArrayList refList = this.refList;
		if (refList != null)
		{
			// Empties the list without dropping it, so later adds reuse the same list.
			refList.clear();
		}
	}

	private native View n_onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
