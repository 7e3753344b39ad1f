/*
 * Checks the two peer classes through the same shared records the other tests use. The picker test
 * reads the newest activation right after constructing, then lays the picker out as a horizontal
 * LinearLayout with two fixed-size children. The span test calls both paint-state methods and
 * reads the two newest recorded calls. Each read must follow directly after the action that
 * records it, because the lists keep growing across constructions and calls.
 */
package SmartWatch.Droid.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;
import briroria.TypefaceSpanBefore28;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The managed view and the text span: created from code, activated, and working as their Android bases. */
@RunWith(RobolectricTestRunner.class)
public class DropdownStyleDatePickerTest {
    @Test
    public void pickerIsActivatedAndLaysOutAsLinearLayout() {
        Context context = RuntimeEnvironment.getApplication();
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet().build();
        DropdownStyleDatePicker picker = new DropdownStyleDatePicker(context, attrs);
        TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
        // The two-argument constructor's signature joins the managed parameter types with a colon,
        // one for each Java argument.
        assertEquals("Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", activation.signature());
        assertArrayEquals(new Object[] {context, attrs}, activation.args());

        // The one-argument constructor is used only for layout, and its activation is not checked.
        picker = new DropdownStyleDatePicker(context);
        picker.setOrientation(LinearLayout.HORIZONTAL);
        View day = new View(context), month = new View(context);
        picker.addView(day, new LinearLayout.LayoutParams(30, 20));
        picker.addView(month, new LinearLayout.LayoutParams(50, 20));
        // AT_MOST lets the width settle on the children's sum, 30 + 50 = 80, which is within the
        // 200 limit.
        picker.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
        assertEquals(80, picker.getMeasuredWidth());
        // In horizontal order the month comes after the 30-wide day, so its left edge is at 30.
        assertEquals(30, month.getLeft());
    }

    @Test
    public void typefaceSpanHandsPaintStatesToRuntime() {
        TypefaceSpanBefore28 span = new TypefaceSpanBefore28();
        TextPaint paint = new TextPaint();
        // The draw state is handed over first and the measure state second, so the newest call is
        // the measure one and the one before it the draw one.
        span.updateDrawState(paint);
        span.updateMeasureState(paint);
        Runtime.Call call = Runtime.calls.get(Runtime.calls.size() - 1);
        assertEquals("n_updateMeasureState(Landroid/text/TextPaint;)V", call.method());
        assertArrayEquals(new Object[] {paint}, call.args());
        assertEquals("n_updateDrawState(Landroid/text/TextPaint;)V", Runtime.calls.get(Runtime.calls.size() - 2).method());
    }
}
