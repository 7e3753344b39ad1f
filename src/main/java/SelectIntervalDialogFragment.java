/*
 * Java peer for a managed dialog fragment with no overridden Android callbacks. It registers with
 * an empty method list, creates its managed counterpart on construction, and keeps references on
 * its behalf.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectIntervalDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	public static final String __md_methods = "";
	private ArrayList refList;

	// Binds this Java peer to its managed type
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectIntervalDialogFragment, SmartWatch.Droid",
				SelectIntervalDialogFragment.class, "");
	}

	public SelectIntervalDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectIntervalDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectIntervalDialogFragment, SmartWatch.Droid",
					"", this, new Object[0]);
		}
	}

	public SelectIntervalDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectIntervalDialogFragment.class)
		{
			// The signature System.Int32 tells the managed side to use its constructor taking one
			// int, given the boxed contentLayoutId.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectIntervalDialogFragment, SmartWatch.Droid",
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
		// Reading the field into a local before the null check means a list never created is
		// skipped. An existing list is emptied and kept.
		ArrayList refList = this.refList;
		if (refList != null)
		{
			refList.clear();
		}
	}
}
