/*
 * Drives the saved-pictures grid together with the viewer it opens. Setup writes three 8 by 8 PNGs
 * into the folder CreationActivity lists and taps the second grid cell. It then builds
 * CreationViewActivity by hand from the intent the grid would have started. The tests check the
 * page label, sharing, deleting and relisting, and listed keeps the test's own listing so that
 * indices can be compared with the paths the grid sends.
 */
package sollelin.background.changer.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sollelin.background.changer.Pictures;
import sollelin.background.changer.R;
import sollelin.background.changer.utils.AppConstants;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    File folder;
    File[] listed;
    ActivityController<CreationActivity> grid;
    CreationViewActivity viewer;

    /** Saves three pictures, opens the grid and taps the second one. */
    @Before
    public void openTheSecondPicture() throws Exception {
        // Marks external storage as mounted so the folder below can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), AppConstants.folderName);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            Pictures.png(folder, name, 8, 8, Color.RED);
        }
        // Lists the folder with the same call the grid makes, for comparison with the paths it
        // sends by index.
        listed = folder.listFiles();
        grid = Robolectric.buildActivity(CreationActivity.class).setup();
        GridView cells = (GridView) grid.get().findViewById(R.id.grid_creation);
        assertEquals(3, cells.getAdapter().getCount());
        // Clicks position 1 with no view, which is the second of the three cells.
        cells.performItemClick(null, 1, 1);
        // The intent is only recorded, not started, so the viewer is built from it on the next
        // line.
        Intent open = shadowOf(grid.get()).getNextStartedActivity();
        viewer = Robolectric.buildActivity(CreationViewActivity.class, open).setup().get();
        // Runs the work still queued on the main looper, so the viewer has settled before any test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String label() {
        return ((TextView) viewer.findViewById(R.id.lbl_count)).getText().toString();
    }

    ViewPager pager() {
        return (ViewPager) viewer.findViewById(R.id.viewpager);
    }

    @Test
    public void theGridOpensTheViewerAtTheTappedPictureAndListsAgainWhenShown() throws Exception {
        Intent open = viewer.getIntent();
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals(3, open.getIntExtra("size", 0));
        assertEquals(listed[2].getAbsolutePath(), open.getStringArrayExtra("filepath")[2]);
        // The label is one-based: index 1 of 3 reads 2/3.
        assertEquals("2/3", label());
        assertEquals(1, pager().getCurrentItem());

        Pictures.png(folder, "d.png", 8, 8, Color.RED);
        // Pausing and resuming runs onResume again, which lists the folder anew and finds the
        // fourth file.
        grid.pause().resume();
        assertEquals(4, ((GridView) grid.get().findViewById(R.id.grid_creation)).getAdapter().getCount());
    }

    @Test
    public void changingPageUpdatesTheLabel() {
        pager().setCurrentItem(2);
        assertEquals("3/3", label());
    }

    @Test
    public void shareOffersTheCurrentPicture() {
        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + listed[1].getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    AlertDialog deleteAndConfirm(boolean doNotShowAgain) {
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check box is the first child of the first child of the dialog's custom frame.
        CheckBox checkBox = (CheckBox) ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
        checkBox.setChecked(doNotShowAgain);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm button left queued on the main looper before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void deleteAsksUnlessToldNotToAndTheLastDeleteClosesTheViewer() throws Exception {
        // The test plays the host's MediaStore, which has not indexed these pictures yet.
        final List<String> deleted = new ArrayList<>();
        // Registered under the media authority, this provider receives the viewer's MediaStore
        // delete and records its URI, selection and first argument. Returning 0 reports that no
        // rows matched.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public int delete(Uri uri, String selection, String[] args) {
                deleted.add(uri + " " + selection + " " + args[0]);
                return 0;
            }

            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                return null;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        deleteAndConfirm(false);
        // Deleting the second of three leaves two pictures, and the viewer stays at index 1.
        assertEquals("2/2", label());
        assertFalse(listed[1].exists());
        // The viewer asks MediaStore to drop the rows whose _data equals the file's canonical
        // path.
        assertEquals(Arrays.asList(MediaStore.Files.getContentUri("external") + " _data=? " + listed[1].getCanonicalPath()), deleted);

        // With the box checked, this is the last dialog that appears.
        AlertDialog last = deleteAndConfirm(true);
        assertEquals("1/1", label());
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        // No new dialog appeared, so the third delete ran without asking, and with no pictures
        // left the viewer finishes.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(viewer.isFinishing());
    }
}
