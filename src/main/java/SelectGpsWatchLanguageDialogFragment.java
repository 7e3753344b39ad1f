/*
 * Java peer for a managed dialog fragment with no overridden Android callbacks, so its
 * registration string is empty. Constructors create the managed object only for this exact class,
 * and refList holds objects the managed side needs kept reachable.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class SelectGpsWatchLanguageDialogFragment extends BaseDialogFragment_1 implements IGCUserPeer
{
	public static final String __md_methods = "";
	private ArrayList refList;

	// Binds this Java peer to its managed type
	static
	{
		mono.android.Runtime.register("SmartWatch.Droid.Fragments.Dialogs.SelectGpsWatchLanguageDialogFragment, SmartWatch.Droid",
				SelectGpsWatchLanguageDialogFragment.class, "");
	}

	public SelectGpsWatchLanguageDialogFragment()
	{
		// Only activate the managed peer when not constructed as a subclass
		if (getClass() == SelectGpsWatchLanguageDialogFragment.class)
		{
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectGpsWatchLanguageDialogFragment, SmartWatch.Droid",
					"", this, new Object[0]);
		}
	}

	public SelectGpsWatchLanguageDialogFragment(int contentLayoutId)
	{
		super(contentLayoutId);
		if (getClass() == SelectGpsWatchLanguageDialogFragment.class)
		{
			// Runs after super(contentLayoutId). The System.Int32 signature and the boxed id
			// choose the managed one-int constructor.
			TypeManager.Activate("SmartWatch.Droid.Fragments.Dialogs.SelectGpsWatchLanguageDialogFragment, SmartWatch.Droid",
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
		ArrayList refList = this.refList;
		// Copying to a local before the null check means a list that was never created is skipped.
		// Clearing keeps the same list for later adds.
		if (refList != null)
		{
			refList.clear();
		}
	}
}
