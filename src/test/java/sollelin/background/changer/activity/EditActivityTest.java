/*
 * Drives the eraser screen from a real pick on the launcher through to the background screen.
 * Setup sends the launcher first a cancelled and then an OK pick result, builds EditActivity from
 * the intent that follows, and gives MyView the surface the host would create; every test ends by
 * stopping the view's thread. The helpers stroke, alpha, click and yes turn touches, rendered
 * pixels, button presses and dialog confirmations into one-line steps. The last test moves on to
 * SelectBackgroundOptionActivity with a cut-out of its own.
 */
package sollelin.background.changer.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import sollelin.background.changer.Pictures;
import sollelin.background.changer.R;
import sollelin.background.changer.model.MyView;
import sollelin.background.changer.textaddmodule.FinalSaveActivity;
import sollelin.background.changer.textaddmodule.textutils.ColorPalette;
import sollelin.background.changer.utils.AppConstants;
import sollelin.background.changer.utils.AppGlobals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Fully opaque, so untouched photo pixels read alpha 255 and erased ones read 0.
     */
    static final int PHOTO = Color.rgb(30, 120, 200);
    EditActivity edit;
    MyView view;

    /** Picks a photo on the launcher screen, as a gallery would answer, and opens the eraser. */
    @Before
    public void pickAPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pickphoto).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A 64 by 48 PNG in the app's cache, passed to the launcher as a file URI.
        Uri photo = Uri.fromFile(Pictures.png(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png", 64, 48, PHOTO));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(photo, started.getData());
        edit = Robolectric.buildActivity(EditActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view = (MyView) ((RelativeLayout) edit.findViewById(R.id.rlMyView)).getChildAt(0);
        // The host would create the surface: here the test does.
        view.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }

    @After
    public void stopDrawing() {
        view.stopThread();
    }

    void stroke(float y, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Moves come every 10 pixels: stroke(100, 50, 150) sends a down at 50, moves at 60 through
        // 150 and an up at 150, all on y = 100.
        for (float x = fromX + 10; x <= toX; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Renders the view into a fresh bitmap and reads one pixel's alpha: 255 where the photo is
     * intact and 0 where it was erased.
     */
    int alpha(int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return Color.alpha(shown.getPixel(x, y));
    }

    void click(int id) {
        edit.findViewById(id).performClick();
    }

    void yes() {
        // Confirms the latest alert dialog, then runs the queued main-looper work so that its
        // result is in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePickedPhotoFillsTheEraser() {
        // A width above 100 pixels means the 64 pixel photo was scaled up to fit the view.
        assertTrue(view.getWidth() > 100);
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The bottom-left corner still shows the photo, so the photo fills the view's height.
        assertEquals(PHOTO, shown.getPixel(5, view.getHeight() - 5));

        // A new bitmap twice as wide, its right half red, is scaled to the view as well.
        int[] pixels = new int[128 * 48];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 128 < 64 ? PHOTO : Color.RED;
        }
        view.setViewBitmap(Bitmap.createBitmap(pixels, 128, 48, Bitmap.Config.ARGB_8888));
        view.draw(new Canvas(shown));
        // The right edge now reads red, so all 128 columns were scaled across the view, not just
        // the first 64.
        assertEquals(Color.RED, shown.getPixel(view.getWidth() - 5, view.getHeight() - 5));
    }

    @Test
    public void doneHandsOnTheErasedCutOut() {
        stroke(100, 50, 150);
        click(R.id.imgDone);
        yes();
        Bitmap cutOut = AppConstants.editedBitmap;
        // The cut-out has the view's size, not the 64 by 48 of the photo. The stroke along y = 100
        // from 50 to 150 cleared (100, 100), while (100, 10) above it and (250, 100) past its end
        // keep the photo.
        assertEquals(view.getWidth(), cutOut.getWidth());
        assertEquals(0, Color.alpha(cutOut.getPixel(100, 100)));
        assertEquals(PHOTO, cutOut.getPixel(100, 10));
        assertEquals(PHOTO, cutOut.getPixel(250, 100));
        assertEquals(SelectBackgroundOptionActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void undoRedoAndReset() {
        stroke(100, 50, 150);
        click(R.id.llUndo);
        // Undo brings the stroke's pixels back to 255, redo clears them again, and reset, once
        // confirmed, restores them.
        assertEquals(255, alpha(100, 100));
        click(R.id.llRedo);
        assertEquals(0, alpha(100, 100));
        click(R.id.llReset);
        yes();
        assertEquals(255, alpha(100, 100));
    }

    /** Holds the surface holder as the draw thread does while it draws, then runs the step. */
    void whileDrawing(Runnable step) throws Exception {
        final CountDownLatch locked = new CountDownLatch(1);
        final AtomicBoolean drawn = new AtomicBoolean();
        // Takes the holder's lock and holds it for 300 ms before setting drawn.
        Thread drawing = new Thread(() -> {
            synchronized (view.getHolder()) {
                locked.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                drawn.set(true);
            }
        });
        drawing.start();
        // The step starts only once the thread holds the lock.
        locked.await();
        step.run();
        // drawn is set just before the lock is released, so finding it true shows the step
        // returned only after that point.
        assertTrue(drawn.get());
        drawing.join();
    }

    @Test
    public void undoAndRedoWaitForTheDrawThread() throws Exception {
        stroke(100, 50, 150);
        whileDrawing(view::undo);
        assertEquals(255, alpha(100, 100));
        whileDrawing(view::redo);
        assertEquals(0, alpha(100, 100));
    }

    SeekBar slider(int button, int seekBar) {
        click(button);
        // The button opens a dialog, and the slider is looked up inside that dialog.
        return (SeekBar) ShadowDialog.getLatestDialog().findViewById(seekBar);
    }

    @Test
    public void theOffsetMovesTheStrokeAndTheSizeSetsItsWidth() {
        slider(R.id.llOffSet, R.id.sbCursorOffsetDlg).setProgress(60);
        slider(R.id.llEraser, R.id.sbEraserSizeDlg).setProgress(5);
        stroke(200, 50, 250);
        // The offset of 60 moves the erased line from the touch at y = 200 up to y = 140. The
        // point 15 pixels below the line stays opaque, so size 5 erases a line less than 30 pixels
        // wide.
        assertEquals(0, alpha(150, 140));
        assertEquals(255, alpha(150, 200));
        assertEquals(255, alpha(150, 155));
    }

    @Test
    public void aViewThatIsNotViewableIgnoresTouchesAndMovesReportTheClearedPercent() {
        view.setViewable(false);
        stroke(100, 50, 150);
        // With viewable off, the stroke erased nothing.
        assertEquals(255, alpha(100, 100));
        final float[] ratio = {0};
        view.setOnViewCallback(new MyView.RatioListener() {
            @Override
            public void onRatioChanged(float cleared) {
                ratio[0] = cleared;
            }
        });
        view.setViewable(true);
        // The listener keeps the last percentage reported. The expected value divides 100 by the
        // number of sample rows, rounded up: a height of 410 gives (410 + 39) / 40 = 11 rows,
        // about 9.1 percent, checked to within 2 points.
        stroke(80, 0, view.getWidth());
        // One row of samples in every 40 pixels is cleared.
        assertEquals(100f / ((view.getHeight() + MyView.SAMPLE_STEP - 1) / MyView.SAMPLE_STEP), ratio[0], 2f);
    }

    @Test
    public void aBackgroundColourOrPhotoGoesBehindTheCutOut() throws Exception {
        // The cut-out's left half is erased.
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 40 < 20 ? Color.TRANSPARENT : Color.BLUE;
        }
        // A 40 by 30 cut-out whose left 20 columns are transparent and the rest blue.
        AppConstants.editedBitmap = Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888);
        SelectBackgroundOptionActivity select = Robolectric.buildActivity(SelectBackgroundOptionActivity.class).setup().get();
        ((ViewGroup) select.findViewById(R.id.ll_bgcolors)).getChildAt(2).performClick();
        // The third swatch fills the transparent half with palette colour 2, and the blue half
        // stays on top.
        assertEquals(ColorPalette.colors().get(2).intValue(), AppGlobals.finalBitmap.getPixel(5, 15));
        assertEquals(Color.BLUE, AppGlobals.finalBitmap.getPixel(35, 15));
        assertEquals(FinalSaveActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        select.findViewById(R.id.btn_bggallery).performClick();
        Intent pick = shadowOf(select).getNextStartedActivity();
        // A 4 by 2 green photo: the scale max(10, 15) = 15 makes it 60 by 30, shifted 10 pixels
        // left, so it covers the whole 40 by 30 result.
        File photo = Pictures.png(select.getCacheDir(), "background.png", 4, 2, Color.GREEN);
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap result = AppGlobals.finalBitmap;
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        // Both far corners of the transparent half show green, so no part of the cut-out's area is
        // left uncovered.
        assertEquals(Color.GREEN, result.getPixel(0, 0));
        assertEquals(Color.GREEN, result.getPixel(19, 29));
        assertEquals(Color.BLUE, result.getPixel(35, 15));
    }
}
