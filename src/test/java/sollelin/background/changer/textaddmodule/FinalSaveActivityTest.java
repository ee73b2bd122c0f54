/*
 * Drives FinalSaveActivity under Robolectric with a 40x30 bitmap of one colour. The bitmap is
 * placed in AppGlobals.finalBitmap before the activity is built. Each button is then judged by
 * what it leaves behind: the bitmap in img_NEXT, toasts, files in the save folder, the media
 * scanner's saved paths, started intents and the shadow wallpaper. AppGlobals is static and the
 * no-picture test shows the activity reads it at click time, so setUp must refill it before every
 * test.
 */
package sollelin.background.changer.textaddmodule;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sollelin.background.changer.R;
import sollelin.background.changer.activity.MainActivity;
import sollelin.background.changer.utils.AppGlobals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalSaveActivityTest {
    /**
     * One plain colour makes every pixel comparable to BASE, whichever spot a check reads.
     */
    static final int BASE = Color.rgb(200, 100, 50);
    Bitmap base;
    FinalSaveActivity activity;

    @Before
    public void setUp() {
        // Save and share write under external storage, which must report mounted for their checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        base = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        base.eraseColor(BASE);
        AppGlobals.finalBitmap = base;
        activity = Robolectric.buildActivity(FinalSaveActivity.class).setup().get();
        // Runs the work posted to the main looper, so the views are ready before a test clicks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    Bitmap shown() {
        // The bitmap now in the img_NEXT view, which effects replace and undo restores.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_NEXT)).getDrawable()).getBitmap();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void everyEffectChangesThePictureAndUndoPutsTheBaseBack() {
        int[] effects = {R.id.btnSaturationEffect, R.id.btnCDepthEffect, R.id.btnBrightnessEffect,
                R.id.btnContrastEffect, R.id.btnNoiseEffect, R.id.btnGreenEffect, R.id.btnGammaEffect,
                R.id.btnGrayEffect, R.id.btnSepiaEffect, R.id.btnSepiaRedEffect, R.id.btnSepiaBlueEffect,
                R.id.btnSepiaGreenEffect, R.id.btnHueEffect, R.id.btnBoostEffect};
        for (int effect : effects) {
            click(effect);
            String name = activity.getResources().getResourceEntryName(effect);
            // Each effect must show a new picture while leaving the base's own pixels untouched.
            assertFalse(name, shown().sameAs(base));
            assertEquals(name, BASE, base.getPixel(3, 3));
            click(R.id.llEffectUndo);
            // Undo must bring back the very base object, not an equal copy, so each loop pass
            // starts from the base.
            assertSame(name, base, shown());
        }
    }

    /**
     * Worked per channel with rounding: (200+229)/2 = 214.5 becomes 215, (100+57)/2 = 78.5 becomes
     * 79, and (50+53)/2 = 51.5 becomes 52.
     */
    @Test
    public void aSwatchTintsThePicture() {
        ((ViewGroup) activity.findViewById(R.id.layout_ColorEffectTintNEXT)).getChildAt(1).performClick();
        // Half the base (200, 100, 50) and half the red swatch (229, 57, 53).
        assertEquals(Color.rgb(215, 79, 52), shown().getPixel(5, 5));
    }

    @Test
    public void anEffectWithNoPictureSaysItWasNotApplied() {
        // Cleared after the activity is built, so the effect click, not start-up, meets the
        // missing picture.
        AppGlobals.finalBitmap = null;
        click(R.id.btnGrayEffect);
        assertEquals(activity.getString(R.string.error_not_applied), ShadowToast.getTextOfLatestToast());
    }

    File savedFile() {
        File[] saved = new File(Environment.getExternalStorageDirectory(), AppGlobals.saveFolder).listFiles();
        // Exactly one file must exist, so each test may save only once.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith(AppGlobals.saveFilePrefix));
        return saved[0];
    }

    @Test
    public void saveWritesTheCreationAndAddsItToTheMediaStore() {
        click(R.id.btn_saveNEXT);
        File saved = savedFile();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // Reading (160,140) needs a saved image at least 161x141, larger than the 40x30 base,
        // which must still carry the base colour there.
        assertEquals(BASE, android.graphics.BitmapFactory.decodeFile(saved.getPath()).getPixel(160, 140));
    }

    @Test
    public void shareOffersTheSavedFile() {
        click(R.id.btn_shareNEXT);
        // Sharing must start a chooser that wraps an ACTION_SEND whose stream is the saved file,
        // so sharing also saves.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(savedFile()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setMakesThePictureTheWallpaper() {
        click(R.id.btn_setNEXT);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The centre pixel holds BASE at any wallpaper size, so the check does not depend on
        // scaling.
        assertEquals(BASE, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
    }

    @Test
    public void homeOpensTheLauncherScreenInACleanTask() {
        click(R.id.btn_homeNEXT);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK takes effect only together with NEW_TASK; the pair leaves MainActivity alone
        // in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }
}
