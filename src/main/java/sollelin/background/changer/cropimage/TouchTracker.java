/*
 * Turns single-pointer touch events into down, drag and up callbacks on a listener. It keeps the
 * previous position so each drag reports its start point and the offset moved since the last
 * event. Drags are reported only between a down and an up.
 */
package sollelin.background.changer.cropimage;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchTracker {
    private static final float TOUCH_SLOP = 0.05f;

    private PointF mLastPoint = new PointF(0, 0);
    private boolean mIsPressed = false;
    private TouchListener mListener;
    
    public void setListener(TouchListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // A missing listener or a second pointer cancels the press and leaves the event
        // unconsumed, so moves report no drag until a fresh down.
        if (mListener == null || event.getPointerCount() != 1) {
            mIsPressed = false;
            return false;
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                    mListener.onDown(event.getX(), event.getY() );
                    mIsPressed = true;
                    break;
            case MotionEvent.ACTION_UP:
                    mListener.onUp(event.getX(), event.getY() );
                    mIsPressed = false;
                    break;
                    
            case MotionEvent.ACTION_MOVE:
                    if (mIsPressed) {
                        // Moves of 0.05 or less on both axes send no drag, yet the last point
                        // below is still updated to this event.
                        if (Math.abs(mLastPoint.x - event.getX()) > TOUCH_SLOP
                                || Math.abs(mLastPoint.y - event.getY()) > TOUCH_SLOP) {
                            mListener.onDrag(mLastPoint.x, mLastPoint.y, event.getX() - mLastPoint.x, event.getY() - mLastPoint.y);
                        }
                    }
        }

        mLastPoint.set(event.getX(), event.getY());

        return true;
    }

    public interface TouchListener {
        public void onDown(float x, float y);
        public void onDrag(float startX, float startY, float offsetX, float offsetY);
        public void onUp(float x, float y);
    }
}
