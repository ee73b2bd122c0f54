// Stand-in for the image-task library's BitmapLoader: decodes the picture whose Uri started the
// activity, scaled down by powers of two to about the screen's size.
package stand.image.lib.imagetasklib.bitmaputils;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * Returns null when the activity was started without a Uri.
     */
    public Bitmap loadBitmap(Activity activity) throws IOException {
        Uri uri = activity.getIntent().getData();
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = activity.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
                || options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
