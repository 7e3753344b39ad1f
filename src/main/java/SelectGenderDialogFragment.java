/*
 * Java peer for a managed dialog fragment that overrides no Android callbacks. It registers with
 * an empty method list, activates its managed counterpart on construction, and holds references
 * for it.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectGenderDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	public static final String __md_methods = "";
	private ArrayList refList;

	// Binds this Java peer to its managed type
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectGenderDialogFragment, SmartWatch.Droid",
				SelectGenderDialogFragment.class, "");
	}

	public SelectGenderDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectGenderDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectGenderDialogFragment, SmartWatch.Droid", "",
					this, new Object[0]);
		}
	}

	public SelectGenderDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectGenderDialogFragment.class)
		{
			// The type string System.Int32 makes the managed side call its one-int constructor,
			// passing the boxed contentLayoutId.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectGenderDialogFragment, SmartWatch.Droid",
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
		// Duplicates are kept, and each add is one more held reference until
		// monodroidClearReferences empties the list.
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
