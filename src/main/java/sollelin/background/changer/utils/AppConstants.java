/*
 * Static fields that outlive any one screen. editedBitmap holds only the latest cut-out, and none
 * of these values survive a process restart.
 */
package sollelin.background.changer.utils;

import android.graphics.Bitmap;

/**
 * Values shared between screens. editedBitmap is the cut-out that EditActivity hands on.
 */
public class AppConstants {
    public static Bitmap editedBitmap;
    // The folder under the external storage that holds the saved pictures.
    public static String folderName = "MyCreations";
    public static String shareText = "Made with my background editor.";
}
