/*
 * Builds one composite picture from the cut-out in AppConstants.editedBitmap and a background the
 * user chooses. Each palette colour becomes a tappable swatch whose background is a one-pixel
 * bitmap. The gallery button starts an image pick whose answer is decoded from a stream. Both
 * paths end in showOn, which scales the background to cover the cut-out, draws the cut-out on top
 * and stores the result in AppGlobals.finalBitmap before it starts FinalSaveActivity.
 */
package sollelin.background.changer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;

import stand.image.lib.imagetasklib.bitmaputils.MessageUtils;

import sollelin.background.changer.R;
import sollelin.background.changer.textaddmodule.FinalSaveActivity;
import sollelin.background.changer.textaddmodule.textutils.ColorPalette;
import sollelin.background.changer.utils.AppConstants;
import sollelin.background.changer.utils.AppGlobals;

/**
 * Puts the cut-out from EditActivity on a new background, a colour or a photo from the gallery,
 * and hands the result to FinalSaveActivity through AppGlobals.finalBitmap.
 */
public class SelectBackgroundOptionActivity extends AppCompatActivity {
    private static final int PICK_BACKGROUND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectbackground);

        LinearLayout colorRow = (LinearLayout) findViewById(R.id.ll_bgcolors);
        for (final int color : ColorPalette.colors()) {
            ImageView swatch = new ImageView(this);
            swatch.setImageResource(R.drawable.img_color);
            swatch.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            // These sizes and margins are raw pixels, not density-independent units.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
            params.setMargins(10, 10, 10, 10);
            colorRow.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One pixel is enough because showOn scales it to cover the cut-out: a 40 by
                    // 30 cut-out gives scale 40, so the colour becomes a solid 40 by 40 square
                    // shifted 5 pixels up.
                    showOn(Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888));
                }
            });
        }
        findViewById(R.id.btn_bggallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_BACKGROUND);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The stream closes once decoding ends. A picture that cannot be decoded yields null,
            // and the exception showOn then throws reaches the catch below, just as a read failure
            // does.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                showOn(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                e.printStackTrace();
                MessageUtils.showMessage(getApplicationContext(), "Photo not loaded, try another one.");
            }
        }
    }

    /**
     * Draws the background scaled to cover the cut-out's size, centred, with the cut-out on top.
     */
    private void showOn(Bitmap background) {
        Bitmap cutOut = AppConstants.editedBitmap;
        int width = cutOut.getWidth(), height = cutOut.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The larger ratio makes the background at least as big as the cut-out on both axes: a 4
        // by 2 photo under a 40 by 30 cut-out gets max(10, 15) = 15 and becomes 60 by 30.
        float scale = Math.max((float) width / background.getWidth(), (float) height / background.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centring splits the overflow between both sides: (40 - 60) / 2 = -10, so ten columns are
        // cut off each edge.
        matrix.postTranslate((width - background.getWidth() * scale) / 2, (height - background.getHeight() * scale) / 2);
        canvas.drawBitmap(background, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The result has the cut-out's own size, so the cut-out lands unscaled at the origin and
        // its transparent pixels show the background.
        canvas.drawBitmap(cutOut, 0, 0, null);
        AppGlobals.finalBitmap = result;
        startActivity(new Intent(this, FinalSaveActivity.class));
    }
}
