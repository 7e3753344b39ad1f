/*
 * Gives a DafitCommandService subclass a Java peer with no callbacks of its own. It registers an
 * empty method table so the runtime can still map this class to its managed type and activate it
 * on construction.
 */
package branevan;

public class DafitCommandService_DafitHantersunCommandService
	extends branevan.DafitCommandService
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty because this class overrides no callbacks; everything it receives comes through
		// DafitCommandService.
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitHantersunCommandService, SmartWatch.Droid", DafitCommandService_DafitHantersunCommandService.class, __md_methods);
	}


	public DafitCommandService_DafitHantersunCommandService ()
	{
		super ();
		if (getClass () == DafitCommandService_DafitHantersunCommandService.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitHantersunCommandService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
