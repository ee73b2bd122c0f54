/*
 * Holds the static lists of smiley drawables, font file names and text patterns that sticker
 * screens read by index, plus a decoder that shrinks a drawable by powers of two.
 */
package sollelin.background.changer.textaddmodule.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import sollelin.background.changer.R;
import sollelin.background.changer.textaddmodule.stickutils.PatternSticker;

/**
 * The smileys, fonts and text patterns that the sticker screens offer.
 */
public class TextAssets {
    public static final String KEY_SMILEY_POSITION = "smiley_position";

    public static int[] smileyIds = {R.drawable.smiley1, R.drawable.smiley2, R.drawable.smiley3,
            R.drawable.smiley4, R.drawable.smiley5, R.drawable.smiley6};

    // Font files under assets/style.
    public static String[] styles = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};

    // Filled by AddtextActivity.
    public static ArrayList<PatternSticker> patterns = new ArrayList<>();

    /**
     * Decodes a drawable, halving it while it stays at least the given size.
     */
    public static Bitmap loadBitmap(Resources res, int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = 1;
        // The factor doubles only while the next halving still meets both minimums. A 400 by 300
        // drawable asked for 100 by 100 gets 2, because 400/4 = 100 passes but 300/4 = 75 fails,
        // and it decodes at 200 by 150.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }
}
