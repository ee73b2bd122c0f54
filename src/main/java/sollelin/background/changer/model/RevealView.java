/*
 * Declares what a reveal view offers: an erase toggle, overlay color, brush size, background
 * image, transparency measuring with a listener, and clearing strokes; MyView implements it.
 */
package sollelin.background.changer.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface RevealView {

    boolean isViewable();
    void setViewable(boolean viewable);

    void setOverlayColor(int color);
    void setRevealSize(int size);
    void setAntiAlias(boolean antiAlias);

    void setViewDrawable(Drawable drawable);
    void setViewBitmap(Bitmap bitmap);

    float getViewedRatio();
    float getTransparentPercent(int sampleStep);
    void setOnViewCallback(MyView.RatioListener callback);

    void clearAll();
}
