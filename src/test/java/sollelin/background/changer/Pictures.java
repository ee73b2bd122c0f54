/*
 * Fills a bitmap of the given size with one colour, creates the folder if it is missing and writes
 * the bitmap there as a PNG, replacing any file of the same name; PNG keeps pixels exact, so tests
 * can compare colours directly.
 */
package sollelin.background.changer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the one-colour PNG files that tests pick, load and list. */
public class Pictures {

    public static File png(File dir, String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
