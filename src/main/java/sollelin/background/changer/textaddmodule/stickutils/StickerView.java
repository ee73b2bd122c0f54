/*
 * Wraps any content view in a frame that can be moved, resized and deleted, and serves both
 * picture and text stickers. Touches on the body go to moveTracker and touches on the resize
 * handle go to resizeTracker, both in screen coordinates; the delete control removes the sticker
 * from its parent. Selecting binds the opacity bar and the colour button, which all stickers
 * share, to this sticker. Subclasses supply applyColor.
 */
package sollelin.background.changer.textaddmodule.stickutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import sollelin.background.changer.cropimage.TouchTracker;
import sollelin.background.changer.textaddmodule.textutils.ColorPalette;

/**
 * A sticker over the picture. Its content sits in a frame with two controls: a delete control at
 * the top left and a resize handle at the bottom right. Dragging moves the sticker, and a touch
 * selects it: its controls show, and the opacity bar and the colour button act on it.
 */
public abstract class StickerView extends FrameLayout {
    /**
     * Control side in pixels. Resizing keeps the sticker at least two controls wide and high, so
     * the two corner controls never overlap.
     */
    private static final int CONTROL_SIZE = 60;

    protected final View content;
    private final Drawable border;
    private final TextView deleteControl, resizeControl;
    private final LinearLayout seekLayout, setColorLayout;
    private final SeekBar opacitySeekBar;
    private final TouchTracker moveTracker = new TouchTracker();
    private final TouchTracker resizeTracker = new TouchTracker();
    /**
     * Set by any drag between a down and its up, so an up with no drag counts as a tap.
     */
    private boolean dragged;
    /**
     * Starts at -1 so that the first colour press picks index 0.
     */
    private int colorIndex = -1;

    protected StickerView(Context context, View content, LinearLayout seekLayout, SeekBar opacitySeekBar,
                          LinearLayout setColorLayout) {
        super(context);
        this.content = content;
        this.seekLayout = seekLayout;
        this.opacitySeekBar = opacitySeekBar;
        this.setColorLayout = setColorLayout;

        // The content and its frame keep half a control's room on each side, so the controls
        // sit on the frame's corners.
        LayoutParams inner = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inner.setMargins(CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2);
        addView(content, inner);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(3, Color.WHITE);
        // Inset by the same half control as the content's margins, so the border traces the
        // content's edge.
        border = new InsetDrawable(frame, CONTROL_SIZE / 2);
        // The controls are added after the content, so they draw above it.
        deleteControl = addControl(context, "X", 0xFFE53935, Gravity.TOP | Gravity.START);
        resizeControl = addControl(context, "Size", 0xFF1E88E5, Gravity.BOTTOM | Gravity.END);

        deleteControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The opacity bar belongs to the selected sticker, so it is hidden together with
                // this one. The parent must be a ViewGroup for the removal.
                StickerView.this.seekLayout.setVisibility(GONE);
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });
        moveTracker.setListener(new TouchTracker.TouchListener() {
            @Override
            public void onDown(float x, float y) {
                dragged = false;
            }

            @Override
            public void onDrag(float startX, float startY, float offsetX, float offsetY) {
                dragged = true;
                setX(getX() + offsetX);
                setY(getY() + offsetY);
            }

            @Override
            public void onUp(float x, float y) {
                // A tap reaches the click listener first, then the sticker is selected.
                if (!dragged) {
                    performClick();
                }
                // A drag also ends in selection, so moving an unselected sticker selects it.
                select();
            }
        });
        resizeTracker.setListener(new TouchTracker.TouchListener() {
            @Override
            public void onDown(float x, float y) {
            }

            @Override
            public void onDrag(float startX, float startY, float offsetX, float offsetY) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // The new size builds on the measured size rather than on params, whose width or
                // height may hold MATCH_PARENT or WRAP_CONTENT instead of pixels. A 300 pixel
                // width dragged by -250 becomes max(120, 50) = 120.
                params.width = Math.max(2 * CONTROL_SIZE, getWidth() + Math.round(offsetX));
                params.height = Math.max(2 * CONTROL_SIZE, getHeight() + Math.round(offsetY));
                setLayoutParams(params);
            }

            @Override
            public void onUp(float x, float y) {
            }
        });
        // Touches on the resize handle feed resizeTracker, separate from the move tracker that the
        // sticker's own onTouchEvent uses.
        resizeControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return track(resizeTracker, event);
            }
        });
        // A new sticker starts selected.
        select();
    }

    private TextView addControl(Context context, String word, int color, int gravity) {
        TextView control = new TextView(context);
        control.setText(word);
        control.setTextColor(Color.WHITE);
        control.setTextSize(10);
        control.setGravity(Gravity.CENTER);
        control.setBackgroundColor(color);
        addView(control, new LayoutParams(CONTROL_SIZE, CONTROL_SIZE, gravity));
        return control;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the content and the frame arrive here. The delete control has a click
        // listener, so it handles its own touches.
        return track(moveTracker, event);
    }

    /**
     * Tracks the touch in screen coordinates, which stay put while the sticker moves under it.
     */
    private static boolean track(TouchTracker tracker, MotionEvent event) {
        // Only the copy is moved and then recycled, so the caller's event keeps its local
        // coordinates.
        MotionEvent onScreen = MotionEvent.obtain(event);
        onScreen.setLocation(event.getRawX(), event.getRawY());
        boolean handled = tracker.onTouchEvent(onScreen);
        onScreen.recycle();
        return handled;
    }

    private void select() {
        setControlsVisibility(VISIBLE);
        seekLayout.setVisibility(VISIBLE);
        // All stickers share this bar, so the previous listener is removed first; otherwise the
        // setProgress below would change the alpha of whichever sticker held the bar before.
        opacitySeekBar.setOnSeekBarChangeListener(null);
        // Progress counts opacity in 255ths, so an alpha of 0.5 shows as round(127.5) = 128.
        opacitySeekBar.setProgress(Math.round(getAlpha() * 255));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAlpha(progress / 255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setColorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sticker keeps its own index. With nine palette colours, index 8 moves to (8
                // + 1) % 9 = 0.
                colorIndex = (colorIndex + 1) % ColorPalette.colors().size();
                applyColor(ColorPalette.colors().get(colorIndex));
            }
        });
    }

    public void setControlItemsHidden() {
        setControlsVisibility(GONE);
    }

    private void setControlsVisibility(int visibility) {
        // The frame's foreground draws over its children, so the border shows only while the
        // sticker is selected.
        setForeground(visibility == VISIBLE ? border : null);
        deleteControl.setVisibility(visibility);
        resizeControl.setVisibility(visibility);
    }

    /**
     * Gives the sticker the colour that the colour button chose.
     */
    protected abstract void applyColor(int color);
}
