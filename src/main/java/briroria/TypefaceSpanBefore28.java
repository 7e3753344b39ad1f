/*
 * A span that affects metrics and leaves both of Android's paint hooks to managed code:
 * updateMeasureState runs when text is measured and updateDrawState when it is drawn. Both forward
 * the TextPaint unchanged to native methods bound to the managed span type, so the managed side
 * decides what each paint gets.
 */
package briroria;

public class TypefaceSpanBefore28
	extends android.text.style.MetricAffectingSpan
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_updateDrawState:(Landroid/text/TextPaint;)V:GetUpdateDrawState_Landroid_text_TextPaint_Handler\n" +
			"n_updateMeasureState:(Landroid/text/TextPaint;)V:GetUpdateMeasureState_Landroid_text_TextPaint_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Compatibility.TypefaceSpans.TypefaceSpanBefore28, SmartWatch.Droid", TypefaceSpanBefore28.class, __md_methods);
	}


	public TypefaceSpanBefore28 ()
	{
		super ();
		// The no-argument constructor activates the managed peer with an empty signature, so only
		// the parameterless managed constructor runs.
		if (getClass () == TypefaceSpanBefore28.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Compatibility.TypefaceSpans.TypefaceSpanBefore28, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public TypefaceSpanBefore28 (android.graphics.Typeface p0)
	{
		super ();
		// The Typeface goes only to activation, with its managed type name as the signature, so
		// the managed constructor taking a Typeface is chosen. The Java superclass is built with
		// no arguments.
		if (getClass () == TypefaceSpanBefore28.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Compatibility.TypefaceSpans.TypefaceSpanBefore28, SmartWatch.Droid", "Android.Graphics.Typeface, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	@Override
	public void updateDrawState (android.text.TextPaint p0)
	{
		// Any change to the TextPaint is made by the native side on the same object the caller
		// then uses for drawing.
		n_updateDrawState (p0);
	}

	private native void n_updateDrawState (android.text.TextPaint p0);


	@Override
	public void updateMeasureState (android.text.TextPaint p0)
	{
		// Measuring and drawing share one mechanism here, so keeping the two managed handlers
		// consistent keeps measured and drawn text alike.
		n_updateMeasureState (p0);
	}

	private native void n_updateMeasureState (android.text.TextPaint p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is built on demand and holds references that keep objects alive until
		// monodroidClearReferences empties it.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
