/*
 * Puts an ImageView showing a bitmap inside the sticker frame. The colour button tints the picture
 * by multiplying it with the chosen colour.
 */
package sollelin.background.changer.textaddmodule.stickutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A sticker that shows a picture, such as a smiley. The colour button tints it.
 */
public class ClipArt extends StickerView {

    public ClipArt(Context context, Bitmap bitmap, LinearLayout seekLayout, SeekBar opacitySeekBar,
                   LinearLayout setColorLayout) {
        // The ImageView is created here and reached afterwards only through content, so the bitmap
        // is set once the base constructor has returned.
        super(context, new ImageView(context), seekLayout, opacitySeekBar, setColorLayout);
        ((ImageView) content).setImageBitmap(bitmap);
    }

    public void deselect() {
        setControlItemsHidden();
    }

    @Override
    protected void applyColor(int color) {
        ((ImageView) content).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
