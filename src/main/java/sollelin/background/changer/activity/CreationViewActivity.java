/*
 * Shows the images saved in an app folder on external storage in a full-screen swipeable pager,
 * with share and delete actions for the visible page. onCreate takes the start position and a path
 * array from the launching intent, lists the folder into imageFiles, and then attaches the
 * adapter. The page count and the share and delete actions read imageFiles, while each page loads
 * its picture from imagePaths, so the two static arrays are used by the same index and removeItem
 * shrinks both together. Page changes and deletes refresh a "current/total" label.
 */
package sollelin.background.changer.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sollelin.background.changer.R;
import sollelin.background.changer.utils.AppConstants;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {

    TextView countLabel;
    ImageView backButton, shareButton, deleteButton;
    /**
     * Static, so the adapter, the page listener and the action methods all reach the same pager;
     * bindViews assigns it on every onCreate.
     */
    static ViewPager viewPager;

    /**
     * imageFiles comes from listing the folder and sets the page count, share target and delete
     * target; imagePaths comes from the intent and tells each page what to load.
     */
    static File[] imageFiles;
    static String[] imagePaths;
    String[] displayNames;
    String[] titles;
    File folder;

    ImagePagerAdapter pagerAdapter;
    /**
     * Static and overwritten from the intent's "position" extra on each onCreate.
     */
    private static int initialPosition = 0;

    /**
     * restoredPage receives the page number saved under pageKey by onSaveInstanceState.
     */
    int size, restoredPage;
    String pageKey = "pageno";

    private AdView adView;
    /**
     * Kept so a new delete message can cancel the previous one rather than queue behind it.
     */
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set before setContentView so the layout is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);

        // Must run before the adapter is attached, because viewPager and countLabel are only
        // assigned here.
        bindViews();

        Intent intent = getIntent();
        if (intent != null) {
            // "position" is the page to open first; "size" falls back to 0 when absent.
            initialPosition = intent.getExtras().getInt("position");
            imagePaths = intent.getStringArrayExtra("filepath");
            size = intent.getIntExtra("size", 0);
        }

        // Ads load only when the resource flag is true; any failure is logged and adView may stay
        // null, which the lifecycle methods check.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
                // Nothing can be listed, so the screen closes instead of showing no or stale pages.
                finish();
                return;
            } else {
                // Path is the external storage root, a separator, then AppConstants.folderName.
                folder = new File(Environment.getExternalStorageDirectory()
                        + File.separator
                        + AppConstants.folderName);
            }

            // success stays true for an existing folder and otherwise takes the result of mkdirs.
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success && folder.isDirectory()) {
                // File.listFiles gives no order guarantee, so page order follows whatever the file
                // system returns.
                imageFiles = folder.listFiles();
                displayNames = new String[imageFiles.length];
                titles = new String[imageFiles.length];

                // An initialPosition outside the listing throws here; the outer catch only logs
                // it.
                folder = imageFiles[initialPosition].getAbsoluteFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Set after the adapter so the position exists; for example position 2 of 5 files
            // gives the label "3/5".
            viewPager.setCurrentItem(initialPosition);
            updateCountLabel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {
                    // The label is only refreshed while at least one file remains.
                    if (imageFiles.length > 0) {
                        updateCountLabel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        countLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the visible page under "pageno" before the superclass saves the rest of the
        // state.
        if (viewPager != null) {
            int pageNo = viewPager.getCurrentItem();
            outState.putInt(pageKey, pageNo);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to page 0 when the bundle holds no "pageno" entry.
            restoredPage = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backfullgallery:
                finish();
                break;
            case R.id.btn_sharefullgallery:
                share();
                break;
            case R.id.btn_deletefullgallery:
                // Skip the confirmation when the user chose "Do not show again"
                boolean isDeleteAlert = CreationActivity.getBooleanPreference(getApplicationContext(), "delete_image_alert", false);
                if (isDeleteAlert) {
                    deleteCurrentImage();
                } else {
                    confirmDelete();
                }
                break;
        }
    }

    private void share() {
        try {
            // The file to share is picked by the pager's current index into imageFiles.
            File imageFileToShare = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (imageFileToShare.exists()) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_TEXT, AppConstants.shareText);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFileToShare));

                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A file that no longer exists shows an error and closes the whole screen.
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and static so the framework can recreate it with its no-argument constructor; the
     * page index and the whole path array travel in its argument bundle.
     */
    public static class ImagePageFragment extends Fragment {

        private int pageIndex;

        public static final String ARG_PAGE = "ARG_PAGE";
        public static final String FILE_PATH = "FILE_PATH";

        ImageView previewView;
        String[] filePaths;

        public static ImagePageFragment newInstance(int page, String[] filepath) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            args.putStringArray(FILE_PATH, filepath);
            ImagePageFragment fragment = new ImagePageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Read from the arguments, which survive recreation, instead of from the activity's
            // static arrays.
            pageIndex = getArguments().getInt(ARG_PAGE);
            filePaths = getArguments().getStringArray(FILE_PATH);
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle savedInstanceState) {

            View pageView = layoutInflater.inflate(R.layout.creationview_fragment, viewgroup, false);
            // imgRow receives the loaded picture, while previewView holds the preview that is
            // cleared once loading succeeds.
            ImageView imgRow = (ImageView) pageView.findViewById(R.id.imgRow);
            previewView = (ImageView) pageView.findViewById(R.id.imgPreview);
            try {
                if (filePaths != null) {
                    // Loads filePaths[pageIndex] through Glide, scaled with fitCenter to fit
                    // inside imgRow.
                    Glide.with(getActivity()).load(filePaths[pageIndex]).fitCenter().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling of
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clear the placeholder preview once the image is ready
                            previewView.setImageBitmap(null);
                            // Returning false lets Glide still put the loaded drawable into
                            // imgRow.
                            return false;
                        }
                    }).into(imgRow);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return pageView;
        }
    }

    /**
     * FragmentStatePagerAdapter saves and destroys fragments that go off screen, so pages are
     * rebuilt from their arguments when revisited.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the current imagePaths array, so a page created after removeItem sees
            // the shortened array.
            return ImagePageFragment.newInstance(position, imagePaths);
        }

        // Forces all pages to be recreated after an item is removed
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Rebuilds both arrays without the given index; for example removing index 1 from four
         * items leaves old items 0, 2 and 3 at indexes 0, 1 and 2. A position outside the range
         * keeps every item.
         */
        public void removeItem(int position) {
            try {
                List<File> img = new ArrayList<>();
                List<String> path = new ArrayList<>();

                for (int i = 0; i < imageFiles.length; i++) {
                    if (position != i) {
                        img.add(imageFiles[i]);
                        path.add(imagePaths[i]);
                    }
                }
                imageFiles = img.toArray(new File[img.size()]);
                imagePaths = path.toArray(new String[path.size()]);

                // With getItemPosition returning POSITION_NONE, this makes the pager drop and
                // recreate its pages against the new arrays.
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the file's row from the media store by matching the DATA column, first by canonical
     * path and then, if no row matched and the absolute path differs, by absolute path. If
     * getCanonicalPath throws, the error is logged and no row is deleted.
     */
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            // Targets the "external" volume's files table, so any indexed file type matches, not
            // only images.
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = resolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{canonicalPath}
            );
            if (result == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath}
                    );
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete flow for the visible page. The index is read before removeItem, after which later
     * images shift down by one. Deleting the last image closes the screen. If the file is already
     * gone from disk, or cannot be deleted, the list is left unchanged.
     */
    private void deleteCurrentImage() {
        try {
            File fileToDelete = imageFiles[viewPager.getCurrentItem()].getAbsoluteFile();
            if (fileToDelete.exists()) {
                deleteFromMediaStore(getContentResolver(), fileToDelete);
                // The media index deletes the file with its row; a file it has not indexed yet is
                // deleted here.
                if (fileToDelete.exists() && !fileToDelete.delete()) {
                    Toast.makeText(getApplicationContext(), "Photo not deleted", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Read before removeItem; for example deleting index 1 of 3 moves the old third
                // image to index 1 and the label becomes "2/2".
                int currentItem = viewPager.getCurrentItem();
                pagerAdapter.removeItem(currentItem);
                // Cancelling the earlier toast stops rapid deletes from stacking several messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                if (pagerAdapter.getCount() != 0) {
                    updateCountLabel();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCountLabel() {
        // The first number is 1-based and the second is the current array length, so it tracks
        // deletions.
        String labelText = (viewPager.getCurrentItem() + 1) + "/" + imageFiles.length;
        countLabel.setText(labelText);
    }

    /**
     * Builds the delete confirmation with a "Do not show again" check box; only pressing DELETE
     * with the box checked stores the preference, and CANCEL stores nothing even when checked.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreationViewActivity.this);
        builder.setMessage("Delete this photo?");
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Do not show again");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        checkBox.setPadding(10, 10, 10, 10);
        checkBox.setGravity(Gravity.START);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins and padding are raw pixel values, so their visual size varies with screen
        // density.
        linearParams.leftMargin = 35;
        linearParams.topMargin = 10;

        linearLayout.addView(checkBox, linearParams);

        builder.setView(linearLayout);

        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (checkBox.isChecked()) {
                    CreationActivity.putBooleanPreference(getApplicationContext(), "delete_image_alert", true);
                }

                deleteCurrentImage();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass pause and resumed after the superclass resume,
        // mirroring the lifecycle order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Destroying the ad before the activity is torn down releases its resources.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
