/*
 * Java peer for a managed dialog fragment with no overridden Android callbacks. It registers with
 * an empty method list, activates its managed counterpart on construction, and holds references
 * for it.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectHandDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	public static final String __md_methods = "";
	private ArrayList refList;

	// Binds this Java peer to its managed type
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectHandDialogFragment, SmartWatch.Droid",
				SelectHandDialogFragment.class, "");
	}

	public SelectHandDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectHandDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHandDialogFragment, SmartWatch.Droid", "",
					this, new Object[0]);
		}
	}

	public SelectHandDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectHandDialogFragment.class)
		{
			// The type string System.Int32 makes the managed side run its constructor that takes
			// one int, fed with the boxed contentLayoutId.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectHandDialogFragment, SmartWatch.Droid",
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
		refList.add(o);
	}

	@Override
	public void monodroidClearReferences()
	{
		// The field is read into a local first. A list that was never created is skipped, and an
		// existing one is emptied but kept.
		ArrayList refList = this.refList;
		if (refList != null)
		{
			refList.clear();
		}
	}
}
