/*
 * Draws a face through WatchFaceView and checks two things: that the view measures to the face
 * size, and that the heart-rate and step items pick the digit icons for the values set. Digit icon
 * d is a solid colour whose RGB565 red field is 3d, which decodes to red byte 24d, so each probed
 * pixel shows which digit was drawn there.
 */
package com.obvelio.watchFace;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceViewTest {
    @Test
    public void previewDrawsTheDigitsTheValuesPick() throws Exception {
        int[] digits = new int[10];
        for (int d = 0; d < 10; d++) digits[d] = (d * 3) << 11;
        byte[] left = {0, 0, 2, 3};
        FaceFile.Item heartRate = new FaceFile.Item(0x807, 2, 5, 4, java.util.Arrays.copyOf(left, 28), 2, 3, digits);
        FaceFile.Item steps = new FaceFile.Item(0x808, 2, 12, 1, java.util.Arrays.copyOf(left, 28), 2, 3, digits);
        Face face = Face.parse(FaceFile.build(FaceTest.MAGIC_6C, 1, 14, FaceFile.plain(0x001F)[0],
                new FaceFile.Item(2, 4, 0, 0, new byte[28], FaceFile.WIDTH, FaceFile.HEIGHT, 0x07E0), heartRate, steps));

        WatchFaceView view = new WatchFaceView(RuntimeEnvironment.getApplication());
        view.setWatchFace(face);
        // 72 is drawn at (5, 4) as a 7 and a 2, each two pixels wide; 90 is drawn at (12, 1) as a
        // 9 and a 0.
        view.setHeartRate(72);
        view.setSteps(90);
        // AT_MOST 100 leaves room, so the view settles on the face's own 20 by 10.
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST));
        assertEquals(FaceFile.WIDTH, view.getMeasuredWidth());
        assertEquals(FaceFile.HEIGHT, view.getMeasuredHeight());
        view.layout(0, 0, FaceFile.WIDTH, FaceFile.HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(FaceFile.WIDTH, FaceFile.HEIGHT, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // (0, 0) shows the full-size background item decoded from 0x07E0, not the preview.
        assertEquals(0xFF00FC00, bitmap.getPixel(0, 0));
        // (5, 4) is the top-left of the 7, giving red 7 * 24 = 168, and (7, 6) is the bottom row
        // of the 2, giving red 48.
        assertEquals(0xFF000000 | (7 * 24) << 16, bitmap.getPixel(5, 4));
        assertEquals(0xFF000000 | (2 * 24) << 16, bitmap.getPixel(7, 6));
        assertEquals(0xFF000000 | (9 * 24) << 16, bitmap.getPixel(12, 1));
        // (14, 3) lies in the 0 of 90, whose red field is zero.
        assertEquals(0xFF000000, bitmap.getPixel(14, 3));
        // (9, 4) is just right of the two heart-rate digits at x 5 to 8, so the background shows.
        assertEquals(0xFF00FC00, bitmap.getPixel(9, 4));
    }
}
