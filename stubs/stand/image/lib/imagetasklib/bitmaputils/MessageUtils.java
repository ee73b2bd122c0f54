// Stand-in for the image-task library's MessageUtils: shows a message as a toast.
package stand.image.lib.imagetasklib.bitmaputils;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
