/*
 * Static hand-off for the finished picture. saveFolder copies folderName once, when this class
 * loads, so later changes to folderName do not reach it.
 */
package sollelin.background.changer.utils;

import android.graphics.Bitmap;

/**
 * finalBitmap is the picture that FinalSaveActivity decorates. Saved pictures go where
 * CreationActivity lists them.
 */
public class AppGlobals {
    public static Bitmap finalBitmap;
    public static String saveFolder = AppConstants.folderName;
    public static String saveFilePrefix = "IMG_";
}
