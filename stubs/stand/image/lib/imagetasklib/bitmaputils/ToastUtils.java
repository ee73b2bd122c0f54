// Stand-in for the image-task library's ToastUtils: shows a string resource as a toast.
package stand.image.lib.imagetasklib.bitmaputils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
