// Stand-in for the image-task library's ImageSaveTask: saves a picture into a folder of the
// external storage and the MediaStore, shares it, or sets it as the wallpaper.
package stand.image.lib.imagetasklib.tasks;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stand.image.lib.imagetasklib.bitmaputils.MessageUtils;

public class ImageSaveTask {
    private final Activity activity;
    private final String folder;
    private final String prefix;

    public ImageSaveTask(Activity activity, String folder, String prefix) {
        this.activity = activity;
        this.folder = folder;
        this.prefix = prefix;
    }

    /**
     * Code "1" saves, "2" saves and shares, "3" sets the wallpaper.
     */
    public void processImage(Bitmap bitmap, String code) {
        if (bitmap == null) {
            MessageUtils.showMessage(activity, "No picture to save.");
            return;
        }
        try {
            if (code.equals("3")) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                MessageUtils.showMessage(activity, "Wallpaper set.");
                return;
            }
            File file = save(bitmap);
            if (code.equals("2")) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(Intent.createChooser(share, "Share photo"));
            } else {
                MessageUtils.showMessage(activity, "Saved to " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            MessageUtils.showMessage(activity, "Picture not saved: " + e.getMessage());
        }
    }

    private File save(Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        File file = File.createTempFile(prefix, ".png", dir);
        boolean written;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (!written) {
            file.delete();
            throw new IOException("cannot write " + file);
        }
        // The scan gives the file its MediaStore row, found again by its path.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return file;
    }
}
