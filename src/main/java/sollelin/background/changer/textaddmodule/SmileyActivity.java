/*
 * Picker screen that shows every drawable in TextAssets.smileyIds in a grid and returns the tapped
 * position to the caller. SmileyAdapter's getView loads each cell with Glide and attaches a click
 * listener that puts the position under TextAssets.KEY_SMILEY_POSITION, sets RESULT_OK and
 * finishes. The close button and the top view finish without setting a result, which the caller
 * sees as RESULT_CANCELED and ignores.
 */
package sollelin.background.changer.textaddmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import sollelin.background.changer.R;
import sollelin.background.changer.textaddmodule.data.TextAssets;

public class SmileyActivity extends AppCompatActivity {

    GridView smileyGrid;
    ImageView closeButton;
    View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smiley);

        bindViews();

        // With an empty id array no adapter is set and the grid stays blank.
        if(TextAssets.smileyIds.length > 0) {
            SmileyAdapter smileyAdapter = new SmileyAdapter(this.getApplicationContext(), TextAssets.smileyIds);
            smileyGrid.setAdapter(smileyAdapter);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindViews() {

        smileyGrid = (GridView) findViewById(R.id.grid_smiley);
        closeButton = (ImageView) findViewById(R.id.img_closesmiley);
        topView = findViewById(R.id.view_topsmiley);

    }

    public class SmileyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        int[] smileyIds;

        public SmileyAdapter(Context context, int[] smileyIds) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.smileyIds = smileyIds;
        }

        @Override
        public int getCount() {
            return smileyIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Recycled cells are reused, but the listener is set again on every call so it carries
         * this call's position; tapping the cell for position 3 returns 3 whichever cell was
         * recycled.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (inflater == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_grid, null);
            }
            ImageView smileyImage = (ImageView) convertView.findViewById(R.id.img_grid);

            // Boxing the id as an Integer makes Glide load it as a drawable resource.
            Glide.with(context)
                    .load(Integer.valueOf(smileyIds[position]))
                    .into(smileyImage);

            smileyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra(TextAssets.KEY_SMILEY_POSITION, position);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Runs after finish so the picker slides down on exit, mirroring the slide_up
                    // used when it was opened.
                    overridePendingTransition(R.anim.stay, R.anim.slide_down);
                }
            });

            return convertView;
        }

    }
}
