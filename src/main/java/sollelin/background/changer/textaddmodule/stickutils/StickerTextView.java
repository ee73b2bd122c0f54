/*
 * Puts a centred TextView inside the sticker frame and offers setters for its text, colour and
 * typeface. A pattern is applied as a repeating bitmap shader on the text's paint. Choosing a
 * colour through the colour button clears that shader first.
 */
package sollelin.background.changer.textaddmodule.stickutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import sollelin.background.changer.textaddmodule.data.TextAssets;

/**
 * A sticker that shows text, in a colour or with a pattern tiled over it.
 */
public class StickerTextView extends StickerView {

    public StickerTextView(Context context, LinearLayout seekLayout, SeekBar opacitySeekBar,
                           LinearLayout setColorLayout) {
        super(context, new TextView(context), seekLayout, opacitySeekBar, setColorLayout);
        text().setGravity(Gravity.CENTER);
        // A plain number passed to setTextSize counts as scaled pixels.
        text().setTextSize(30);
    }

    private TextView text() {
        return (TextView) content;
    }

    public void settext(String text) {
        text().setText(text);
    }

    public void settextcolor(int color) {
        text().setTextColor(color);
    }

    public void settypeface(Typeface typeface) {
        text().setTypeface(typeface);
    }

    /**
     * Tiles the bitmap of TextAssets.patterns[patternIndex] over the text, or takes the pattern
     * away when it is not enabled.
     */
    public void setshader(int patternIndex, boolean enabled) {
        Shader shader = null;
        if (enabled) {
            // The pattern is decoded again on every call. patternIndex must be a valid index into
            // TextAssets.patterns when enabled is true, and it is ignored otherwise.
            Bitmap pattern = BitmapFactory.decodeResource(getResources(),
                    TextAssets.patterns.get(patternIndex).resourceId());
            shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        // A shader on the paint takes the place of its colour, so a null shader is what lets the
        // text colour show again. invalidate is needed because changing the paint alone does not
        // redraw.
        text().getPaint().setShader(shader);
        text().invalidate();
    }

    @Override
    protected void applyColor(int color) {
        // The colour shows only once the pattern is gone.
        setshader(0, false);
        settextcolor(color);
    }
}
