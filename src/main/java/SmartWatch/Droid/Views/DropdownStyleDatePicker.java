/*
 * Lets a managed .NET control be used as an Android LinearLayout. The static block registers the
 * class with the Mono runtime. Each constructor runs the matching LinearLayout constructor, then
 * activates the managed peer with the same arguments, but only when the object is exactly this
 * class. The IGCUserPeer methods keep Java-side references in a list until they are cleared.
 */
package SmartWatch.Droid.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class DropdownStyleDatePicker extends LinearLayout implements IGCUserPeer {
	public static final String __md_methods = "";
	/**
	 * Created on the first monodroidAddReference call and null until then; objects in it stay
	 * strongly reachable for as long as this view holds the list.
	 */
	private ArrayList refList;

	// Binds this Java peer to its managed type in the Mono runtime.
	static {
		mono.android.Runtime.register("SmartWatch.Droid.Controls.DropdownStyleDatePicker, SmartWatch.Droid",
				DropdownStyleDatePicker.class, "");
	}

	public DropdownStyleDatePicker(Context context) {
		super(context);
		// Subclasses activate their own managed peer.
		if (getClass() == DropdownStyleDatePicker.class) {
			TypeManager.Activate("SmartWatch.Droid.Controls.DropdownStyleDatePicker, SmartWatch.Droid",
					"Android.Content.Context, Mono.Android", this, new Object[]{context});
		}
	}

	public DropdownStyleDatePicker(Context context, AttributeSet set) {
		super(context, set);
		if (getClass() == DropdownStyleDatePicker.class) {
			// Each colon-separated entry in the signature string names the managed type of the
			// array element at the same position, so arguments must be changed in both places
			// together.
			TypeManager.Activate("SmartWatch.Droid.Controls.DropdownStyleDatePicker, SmartWatch.Droid",
					"Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this,
					new Object[]{context, set});
		}
	}

	public DropdownStyleDatePicker(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
		if (getClass() == DropdownStyleDatePicker.class) {
			// defStyleAttr is boxed to Integer in the array and declared as System.Int32 in the
			// signature.
			TypeManager.Activate("SmartWatch.Droid.Controls.DropdownStyleDatePicker, SmartWatch.Droid",
					"Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib",
					this, new Object[]{context, set, defStyleAttr});
		}
	}

	public DropdownStyleDatePicker(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
		super(context, set, defStyleAttr, defStyleRes);
		if (getClass() == DropdownStyleDatePicker.class) {
			TypeManager.Activate("SmartWatch.Droid.Controls.DropdownStyleDatePicker, SmartWatch.Droid",
					"Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib:System.Int32, mscorlib",
					this, new Object[]{context, set, defStyleAttr, defStyleRes});
		}
	}

	@Override
	public void monodroidAddReference(Object obj) {
		if (refList == null) {
			refList = new ArrayList<>();
		}
		refList.add(obj);
	}

	@Override
	public void monodroidClearReferences() {
		// Empties the list without dropping it, so a later add reuses the same list; nothing
		// happens if no reference was ever added.
		ArrayList refList = this.refList;
		if (refList != null) {
			refList.clear();
		}
	}
}
