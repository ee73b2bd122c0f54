/*
 * Runs the sticker flow end to end under Robolectric. FinalSaveActivity opens the smiley or text
 * screen, and the test builds that screen from the started intent and acts on it. The screen's
 * result goes back to FinalSaveActivity through receiveResult, as the system would deliver it. The
 * new sticker is then the last child of rel_imgaddview, where later steps move, fade, save and
 * delete it. Each step that posts work is followed by idle(), so checks see the views after the
 * main looper has run.
 */
package sollelin.background.changer.textaddmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sollelin.background.changer.R;
import sollelin.background.changer.textaddmodule.data.TextAssets;
import sollelin.background.changer.textaddmodule.stickutils.ClipArt;
import sollelin.background.changer.textaddmodule.stickutils.StickerTextView;
import sollelin.background.changer.utils.AppGlobals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    FinalSaveActivity finalSave;
    ViewGroup container;

    @Before
    public void openTheFinalScreen() {
        // A plain grey picture means a strongly coloured pixel in a capture can only come from a
        // sticker.
        AppGlobals.finalBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        AppGlobals.finalBitmap.eraseColor(Color.GRAY);
        finalSave = Robolectric.buildActivity(FinalSaveActivity.class).setup().get();
        idle();
        container = (ViewGroup) finalSave.findViewById(R.id.rel_imgaddview);
    }

    static void idle() {
        // Runs the tasks waiting on the main looper, so their view changes are in place.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen from a FinalSaveActivity button, lets the test act on it, and hands back its answer. */
    <T extends Activity> T open(int button, Class<T> screen) {
        finalSave.findViewById(button).performClick();
        Intent intent = shadowOf(finalSave).getNextStartedActivity();
        // The button must start exactly the expected screen. The same intent then builds it, so
        // the screen sees the extras FinalSaveActivity sent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    void answer(int button, Activity screen) {
        // The screen must have finished before its result is taken.
        assertTrue(screen.isFinishing());
        // Robolectric does not pass one activity's result to another by itself. This call feeds
        // the code and intent to FinalSaveActivity, and the request intent names the same screen
        // so the request code can be matched.
        shadowOf(finalSave).receiveResult(new Intent(finalSave, screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    ClipArt addSmiley(int cell) {
        // Tapping the cell's image picks the smiley at that index of TextAssets.smileyIds, as
        // aTappedSmileyBecomesAClipArt checks.
        SmileyActivity smiley = open(R.id.btn_smileyNEXT, SmileyActivity.class);
        ((GridView) smiley.findViewById(R.id.grid_smiley)).getChildAt(cell).findViewById(R.id.img_grid).performClick();
        answer(R.id.btn_smileyNEXT, smiley);
        // The newest sticker is taken as the last child, so this relies on stickers being
        // appended.
        return (ClipArt) container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void aTappedSmileyBecomesAClipArt() {
        ClipArt clipArt = addSmiley(3);
        Bitmap shown = ((BitmapDrawable) ((ImageView) clipArt.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap smiley = BitmapFactory.decodeResource(finalSave.getResources(), TextAssets.smileyIds[3]);
        // sameAs compares size and pixels, so a separately decoded copy of the resource is enough
        // to match.
        assertTrue(shown.sameAs(smiley));
    }

    /** The rows of styles, colours and patterns: the views inside each scroll view's row. */
    static View choice(Activity screen, int row, int index) {
        // Each scroll view holds one row layout whose children are the choices, so index counts
        // from the row's first choice.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(row)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void theComposedTextBecomesATextSticker() {
        AddtextActivity addText = open(R.id.btn_addtextNEXT, AddtextActivity.class);
        ((EditText) addText.findViewById(R.id.edt_addtext)).setText("Hi");
        choice(addText, R.id.hscrollview_style, 1).performClick();
        // The third colour is expected back as 0xFFE53935 on the sticker's text.
        choice(addText, R.id.hscrollview_color, 2).performClick();
        choice(addText, R.id.hscrollview_pattern, 4).performClick();
        addText.findViewById(R.id.btn_donetext).performClick();
        Intent result = shadowOf(addText).getResultIntent();
        // Positions travel as the tapped index itself; the -1 defaults expose a missing extra.
        assertEquals(1, result.getIntExtra("TEXT_TYPEFACE_POS", -1));
        assertEquals(4, result.getIntExtra("TEXT_PATTERN_POS", -1));
        answer(R.id.btn_addtextNEXT, addText);

        StickerTextView sticker = (StickerTextView) container.getChildAt(container.getChildCount() - 1);
        TextView text = (TextView) sticker.getChildAt(0);
        assertEquals("Hi", text.getText().toString());
        assertEquals(0xFFE53935, text.getCurrentTextColor());
        assertNotNull(text.getTypeface());
        // A chosen pattern shows as a BitmapShader on the text's paint, while the colour still
        // sets the text colour.
        assertTrue(text.getPaint().getShader() instanceof BitmapShader);
    }

    @Test
    public void anEmptyFieldShowsTheHintAnEmptyHintIsRefusedAndClearResetsTheChoices() {
        // Built without an intent, since this test uses the screen on its own and never answers
        // FinalSaveActivity.
        AddtextActivity addText = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        EditText field = (EditText) addText.findViewById(R.id.edt_addtext);
        TextView preview = (TextView) addText.findViewById(R.id.txt_previewtext);
        assertEquals(field.getHint().toString(), preview.getText().toString());
        field.setHint("");
        // Typing and then deleting a character leaves the field empty, now with an empty hint as
        // well.
        field.setText("x");
        field.setText("");
        // With both text and hint empty, Done must refuse with a toast and keep the screen open.
        addText.findViewById(R.id.btn_donetext).performClick();
        assertEquals("Please Enter Text", ShadowToast.getTextOfLatestToast());
        assertFalse(addText.isFinishing());
        choice(addText, R.id.hscrollview_style, 1).performClick();
        choice(addText, R.id.hscrollview_color, 2).performClick();
        // Clear must undo the style and colour taps as well as the text, so the result below
        // carries black and typeface 0.
        addText.findViewById(R.id.btn_cleartext).performClick();
        assertEquals("Hello", preview.getText().toString());
        addText.findViewById(R.id.btn_donetext).performClick();
        Intent result = shadowOf(addText).getResultIntent();
        assertEquals(Color.BLACK, result.getIntExtra("TEXT_COLOR", 0));
        assertEquals(0, result.getIntExtra("TEXT_TYPEFACE_POS", -1));
    }

    static void touch(View view, int action, float x, float y) {
        // Going through dispatchTouchEvent runs the view's own touch handling and its listeners,
        // as a finger would; the coordinates are in the view's frame.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickersMoveFadeAndGoAndTheSavedPictureHoldsNoControls() {
        // Needed only for the save step near the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ClipArt first = addSmiley(0);
        ClipArt second = addSmiley(1);
        // Child 1 of each ClipArt is its delete control; its visibility marks which sticker is
        // selected.
        View firstDelete = first.getChildAt(1), secondDelete = second.getChildAt(1);

        // A tap on the content reaches FinalSaveActivity's listener, which deselects the others,
        // and selects the tapped sticker.
        touch(first, MotionEvent.ACTION_DOWN, 100, 30);
        touch(first, MotionEvent.ACTION_UP, 100, 30);
        assertEquals(View.VISIBLE, firstDelete.getVisibility());
        assertEquals(View.GONE, secondDelete.getVisibility());

        // Positions are read before the drag so the move checks as an offset: 150-100 = 50 across
        // and 60-30 = 30 down.
        float x = second.getX(), y = second.getY();
        touch(second, MotionEvent.ACTION_DOWN, 100, 30);
        touch(second, MotionEvent.ACTION_MOVE, 150, 60);
        touch(second, MotionEvent.ACTION_UP, 150, 60);
        assertEquals(x + 50, second.getX(), 0.01);
        assertEquals(y + 30, second.getY(), 0.01);

        ((SeekBar) finalSave.findViewById(R.id.seek_opacity)).setProgress(51);
        // Progress 51 out of 255 gives 51/255 = 0.2 alpha on the sticker selected last, the
        // dragged second one.
        assertEquals(0.2f, second.getAlpha(), 0.01);
        ((SeekBar) finalSave.findViewById(R.id.seek_opacity)).setProgress(255);

        // A spot just inside the sticker's top-left corner, where the live capture is expected to
        // show a control in 0xFFE53935.
        int controlX = Math.round(second.getX()) + 5, controlY = Math.round(second.getY()) + 5;
        assertEquals(0xFFE53935, FinalSaveActivity.viewToBitmap(container).getPixel(controlX, controlY));
        finalSave.findViewById(R.id.btn_saveNEXT).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), AppGlobals.saveFolder).listFiles();
        // The saved file must lack that colour at the same spot, so the save draws the stickers
        // without their controls.
        assertNotEquals(0xFFE53935, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(controlX, controlY));

        secondDelete.performClick();
        // Delete takes the sticker out of the container, not just out of sight, and hides the
        // opacity bar.
        assertEquals(-1, container.indexOfChild(second));
        assertEquals(View.GONE, finalSave.findViewById(R.id.layout_seekNEXT).getVisibility());
    }
}
