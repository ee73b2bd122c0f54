/*
 * Shows every file in the saved-pictures folder as a thumbnail grid and opens the viewer at the
 * tapped picture. The array files is the shared state: onResume replaces it with a fresh listing
 * and notifies the adapter, whose count, items and thumbnails all read it. The click listener
 * sends that same array as paths, together with the tapped index. A missing or unreadable folder
 * gives an empty grid, not an error.
 */
package sollelin.background.changer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import sollelin.background.changer.R;
import sollelin.background.changer.utils.AppConstants;

/**
 * A grid of the saved pictures. A tap opens CreationViewActivity at that picture.
 */
public class CreationActivity extends AppCompatActivity {
    private static final String PREFERENCES = "creations";

    GridView grid;
    /**
     * Starts empty so the adapter reports a count of zero until the first onResume fills the
     * array.
     */
    File[] files = new File[0];
    CreationAdapter adapter = new CreationAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        grid = (GridView) findViewById(R.id.grid_creation);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer pairs these paths by index with its own listing of the folder.
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
                Intent viewer = new Intent(CreationActivity.this, CreationViewActivity.class);
                // The position is an index into files as it stood at the last onResume, so tapping
                // the third cell sends 2 along with every path; size repeats paths.length.
                viewer.putExtra("position", position);
                viewer.putExtra("filepath", paths);
                viewer.putExtra("size", files.length);
                startActivity(viewer);
            }
        });
    }

    /**
     * Lists the folder each time the grid shows, so pictures deleted in the viewer are gone.
     */
    @Override
    protected void onResume() {
        super.onResume();
        File[] listed = new File(Environment.getExternalStorageDirectory(), AppConstants.folderName).listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and that null
        // becomes an empty array; entries come in whatever order listFiles gives them.
        files = listed == null ? new File[0] : listed;
        adapter.notifyDataSetChanged();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background,
     * so a read straight after already sees the new value.
     */
    public static void putBooleanPreference(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    class CreationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions, so an id does not stay with a file once a new listing shifts
            // it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_grid, parent, false);
            }
            // A recycled cell may still show an older thumbnail; Glide replaces any load still
            // pending on that ImageView with this one.
            Glide.with(CreationActivity.this).load(files[position]).into((ImageView) convertView.findViewById(R.id.img_grid));
            return convertView;
        }
    }
}
