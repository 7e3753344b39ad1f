/*
 * Java peer for a managed dialog fragment that overrides no Android methods, so its registration
 * string is empty. Construction activates the managed object only for this exact class, and
 * refList keeps objects reachable for the managed side.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectHeightDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	public static final String __md_methods = "";
	private ArrayList refList;

	// Binds this Java peer to its managed type
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectHeightDialogFragment, SmartWatch.Droid",
				SelectHeightDialogFragment.class, "");
	}

	public SelectHeightDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectHeightDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHeightDialogFragment, SmartWatch.Droid", "",
					this, new Object[0]);
		}
	}

	public SelectHeightDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectHeightDialogFragment.class)
		{
			// The System.Int32 signature with the boxed id selects the managed one-int
			// constructor, after super(contentLayoutId) has run.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHeightDialogFragment, SmartWatch.Droid",
					"System.Int32, mscorlib", this, new Object[]{contentLayoutId});
		}
	}

	@Override
	public void monodroidAddReference(Object o)
	{
		if (refList == null)
		{
			refList = new ArrayList<>();
		}
		// Created on first use. Duplicates stay, and each add is one held reference.
		refList.add(o);
	}

	@Override
	public void monodroidClearReferences()
	{
		ArrayList refList = this.refList;
		if (refList != null)
		{
			refList.clear();
		}
	}
}
