/*
 * Checks two crop-screen helpers under Robolectric. RotatedBitmap is checked through its display
 * size and through where its rotation matrix sends the bitmap's top-left corner. TouchTracker is
 * checked through the listener calls that a scripted run of MotionEvents produces. Each test
 * builds its own objects, so no state passes between them.
 */
package sollelin.background.changer.cropimage;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /** Rotates a 200x100 bitmap; returns its display size and where its top-left corner lands. */
    static String rotated(int degrees) {
        RotatedBitmap rotated = new RotatedBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), degrees);
        float[] corner = {0, 0};
        rotated.getRotationMatrix().mapPoints(corner);
        // Rounding the mapped corner keeps float error out of the string. For example, at 90
        // degrees the 200x100 bitmap's corner (0,0) must land at (100,0), the top-right of the
        // 100x200 display.
        return rotated.getDisplayWidth() + "x" + rotated.getDisplayHeight() + " " + Math.round(corner[0]) + "," + Math.round(corner[1]);
    }

    @Test
    public void aRotatedBitmapSwapsItsSizeWhenSidewaysAndTurnsAboutItsCentre() {
        assertEquals("200x100 0,0", rotated(0));
        assertEquals("100x200 100,0", rotated(90));
        // A turn the other way sends the same corner to the bottom-left of the 100x200 display.
        assertEquals("100x200 0,200", rotated(-90));
        // 450 is 90 plus a full turn, so both must give the same size and corner.
        assertEquals(rotated(90), rotated(450));
    }

    static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void theTrackerReportsDownDragsPastTheSlopAndUpUntilASecondPointer() {
        final List<String> calls = new ArrayList<>();
        TouchTracker tracker = new TouchTracker();
        tracker.setListener(new TouchTracker.TouchListener() {
            public void onDown(float x, float y) {
                calls.add("down " + x + "," + y);
            }

            public void onDrag(float startX, float startY, float offsetX, float offsetY) {
                calls.add("drag " + startX + "," + startY + " by " + offsetX + "," + offsetY);
            }

            public void onUp(float x, float y) {
                calls.add("up " + x + "," + y);
            }
        });
        tracker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // This move of 0.03125 pixels stays within the slop and reports nothing. Yet the expected
        // drag below starts here rather than at the down point, and its offset (20.03125-10.03125,
        // 15-10) = (10, 5) is measured from here.
        tracker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10.03125f, 10));
        tracker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 20.03125f, 15));
        tracker.onTouchEvent(event(MotionEvent.ACTION_UP, 20.03125f, 15));
        assertEquals(Arrays.asList("down 10.0,10.0", "drag 10.03125,10.0 by 10.0,5.0", "up 20.03125,15.0"), calls);

        calls.clear();
        tracker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two distinct pointer ids make a two-pointer move, which must be refused with false. The
        // single-pointer move to (30,30) after it is expected to report no drag, so the tracker
        // stays quiet until the next ACTION_DOWN.
        assertFalse(tracker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
        tracker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 30));
        tracker.onTouchEvent(event(MotionEvent.ACTION_DOWN, 30, 30));
        // Ten pixels is past the slop, so the drag reports at once, measured from the fresh down
        // point.
        tracker.onTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 30));
        assertEquals(Arrays.asList("down 0.0,0.0", "down 30.0,30.0", "drag 30.0,30.0 by 10.0,0.0"), calls);
    }
}
