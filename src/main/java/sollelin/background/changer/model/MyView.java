/*
 * Lets the user erase an overlay by dragging a finger. A translucent, top-ordered surface shows a
 * background bitmap stretched to fit, or a plain overlay color, and each stroke is painted with a
 * CLEAR transfer mode so its pixels turn transparent. Touch events build smoothed paths kept with
 * their widths, and undo and redo move both between parallel stacks. A dedicated thread repaints
 * continuously while the surface exists. Each move also renders into an offscreen bitmap to sample
 * what share is transparent, reported as a percentage to a listener.
 */
package sollelin.background.changer.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import sollelin.background.changer.R;

/**
 * Drawn by its own thread. The surface holder is the lock shared by drawing, touch handling, undo,
 * redo and clearAll.
 */
public class MyView extends SurfaceView implements SurfaceHolder.Callback, RevealView {
    private DrawThread drawThread;
    /**
     * Minimum change in either coordinate, in pixels, before a move extends the stroke.
     */
    private static final float MIN_MOVE_DISTANCE = 4.0f;
    /**
     * Bitmap-to-canvas scale; null means it is rebuilt on the next draw.
     */
    private Matrix viewMatrix;
    private int overlayColor;
    private Paint borderPaint, cursorPaint;
    /**
     * pointer and touch hold the raw finger position, while event holds it with seekOffset
     * subtracted from y, which is where strokes land.
     */
    float pointerX = 0.0f;
    float pointerY = 0.0f;
    float touchX = 0.0f;
    float touchY = 0.0f;
    float eventX = 0.0f;
    float eventY = 0.0f;
    /**
     * Vertical gap in pixels between the finger and the erasing point. The eraser ring is drawn
     * this far above the finger.
     */
    int seekOffset = 0;

    public MyView(Context context) {
        super(context);
        init(context, null);
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Initializes the view and binds the <code>Paint</code>
     * object
     */
    private void init(Context context, AttributeSet attrs) {
        // Get attributes from the layout definition
        this.overlayColor = Color.DKGRAY;
        // Field initializers run before the constructor body calls init, so values read from
        // attributes here are not overwritten by them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyView, 0, 0);

        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.colorFont));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(8.0f);

        cursorPaint = new Paint();
        cursorPaint.setColor(getResources().getColor(R.color.colorFont));
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStrokeWidth(4.0f);
        cursorPaint.setStyle(Paint.Style.FILL);



        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr)
            {
                // overlay color
                case R.styleable.MyView_overlayColor:
                    overlayColor = a.getColor(attr, Color.DKGRAY);
                    break;

                // viewable flag
                case R.styleable.MyView_viewable:
                    viewable = a.getBoolean(attr, true);
                    break;

                // reveal drawable
                case R.styleable.MyView_viewDrawable:
                    drawable = a.getDrawable(R.styleable.MyView_viewDrawable);
                    break;
            }
        }
        
        // Keeping the surface on top with a translucent format lets pixels cleared by strokes show
        // what lies behind the surface.
        this.setZOrderOnTop(true);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        revealPaint = new Paint();
        // CLEAR sets each pixel the stroke covers to fully transparent, which
        // getTransparentPercent later counts.
        revealPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        revealPaint.setStyle(Paint.Style.STROKE);
        revealPaint.setStrokeCap(Paint.Cap.ROUND);
        revealPaint.setStrokeJoin(Paint.Join.ROUND);
        // revealSize already holds its initial 25 here, so the starting width is 50.
        revealPaint.setStrokeWidth(this.revealSize * 2);
        revealPaint.setAntiAlias(true);

        pathCanvas = new Canvas();
        currentPath = new Path();

        // load drawable if none bitmap
        if(drawable != null) {
            // The layout drawable must be a BitmapDrawable, as any other type fails this cast.
            viewBitmap  = ((BitmapDrawable)drawable).getBitmap();
        }

        // create the bitmap paint
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        a.recycle();
    }

    private Canvas pathCanvas;
    private Path currentPath;
    private Bitmap viewBitmap;
    private Paint bitmapPaint;
    private Paint revealPaint;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the bitmap
        if(viewBitmap != null){
            // scale bitmap
            if(viewMatrix == null){
                // Built from the first canvas and bitmap, then reused until a new bitmap is set. It
                // stretches each axis separately.
                float horiScale = (float)canvas.getWidth()/(float)viewBitmap.getWidth();
                float vertScale = (float)canvas.getHeight()/(float)viewBitmap.getHeight();
                viewMatrix = new Matrix();
                viewMatrix.postScale(horiScale, vertScale);
            }

            canvas.drawBitmap(viewBitmap, viewMatrix, bitmapPaint);
        }
        else {
            canvas.drawColor(overlayColor);
        }

        // paths and strokeWidths are parallel lists: index i of each describes the same stroke, so
        // every change must touch both.
        for (int i = 0; i < paths.size(); i++) {
            revealPaint.setStrokeWidth(strokeWidths.get(i));
            canvas.drawPath(paths.get(i), revealPaint);
        }

        // While a stroke is in progress it is also the last entry of paths, so it is drawn again
        // with the width the loop set last. Once ended, it is a fresh empty path.
        canvas.drawPath(currentPath, revealPaint);

        // draw the eraser circle
        canvas.drawCircle(pointerX, pointerY - seekOffset, revealSize, borderPaint);

        // draw the cursor
        canvas.drawCircle(touchX, touchY, 10.0f, cursorPaint);
    }

    /**
     * Radius of the eraser ring and half the width given to new strokes.
     */
    private int revealSize = 25;
    private boolean viewable = true;
    private RatioListener viewCallback;
    /**
     * Notify client of ratio changes
     */
    private void notifyRatioChanged()
    {
        // Each call runs a full offscreen redraw and pixel sampling on the calling thread.
        if(viewCallback != null)
        {
            viewCallback.onRatioChanged(getViewedRatio());
        }
    }
    private Drawable drawable = null;
    private ArrayList<Path> paths = new ArrayList<Path>();
    /**
     * A stroke's width is captured at touch down, so later setRevealSize calls affect only new
     * strokes.
     */
    private ArrayList<Integer> strokeWidths = new ArrayList<Integer>();
    private ArrayList<Integer> redoWidths = new ArrayList<Integer>();
    /**
     * Undone strokes and their widths, restored last-in first-out by redo.
     */
    private ArrayList<Path> redoPaths = new ArrayList<Path>();

    /**
     * Handles touch event and updates the necessary
     * value
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The lock comes from drawThread, so touches need surfaceCreated to have run first.
        synchronized (drawThread.getSurfaceHolder()) {
            // handle only if touch event is enabled
            if (!viewable) {
                return true;
            }

            eventX = event.getX();
            // Strokes are recorded seekOffset pixels above the finger. For example, with
            // seekOffset 100 a touch at y 500 erases at y 400.
            eventY = event.getY() - seekOffset;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The width is pushed at the same moment the path is added, so both lists grow
                    // to the same index.
                    strokeWidths.add(this.revealSize * 2);
                    currentPath = new Path();

                    startStroke(eventX, eventY);
                    // The live path object is stored now, so later quadTo calls on it also change
                    // the stored stroke.
                    paths.add(currentPath);
                    pointerX = event.getX();
                    pointerY = event.getY();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    endStroke();
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(eventX, eventY);
                    pointerX = event.getX();
                    pointerY = event.getY();
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    // The ratio is reported on moves only, not on down or up.
                    notifyRatioChanged();
                    break;
            }

            return true;
        }
    }

    private float lastX;
    private float lastY;

    /**
     * Handles the action down event: used to start a stroke
     *
     * @param x
     * @param y
     */
    private void startStroke(float x, float y) {
        // A new stroke discards the undone paths, so redo after drawing has no path to restore.
        this.redoPaths.clear();
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Handles the action move event: adds a quadTo to the stroke
     * if the distance since the last point is at least minimum
     *
     * @param x
     * @param y
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // draw only if the pointer moved far enough
        if (dx >= MIN_MOVE_DISTANCE || dy >= MIN_MOVE_DISTANCE) {
            // Curves to the midpoint, using the previous point as control, to smooth the line.
            // Example: with last (0,0) and new (10,4), dx 10 passes and the curve ends at (5,2).
            // Smaller moves leave lastX and lastY unchanged, so small steps add up until one
            // passes.
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Handles the action up event: adds a line from the current point
     * to the last recorded point and finishes the stroke
     */
    private void endStroke() {
        // A straight segment reaches the last accepted point, which the curve only got halfway to.
        currentPath.lineTo(lastX, lastY);
        pathCanvas.drawPath(currentPath, revealPaint);
        // A fresh empty path ends the live stroke, and the finished one stays in paths.
        currentPath = new Path();
    }

    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new thread is made on each surface creation, since a Java thread cannot be started
        // twice.
        this.drawThread = new DrawThread(getHolder(), this);
        this.drawThread.setRunning(true);
        this.drawThread.start();

        // The offscreen bitmap matches the surface size and is what getTransparentPercent draws
        // into and samples.
        this.offscreenBitmap = Bitmap.createBitmap(surfaceHolder.getSurfaceFrame().width(),
                surfaceHolder.getSurfaceFrame().height(), Bitmap.Config.ARGB_8888);
        this.offscreenCanvas = new Canvas(this.offscreenBitmap);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        boolean retry = true;
        // Clearing the flag first lets join return. An interrupted join is logged and retried
        // until the thread has ended.
        drawThread.setRunning(false);
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                Log.e("MyView mThread", "InterruptedException" + e);
            }catch(Exception e){
                Log.e("MyView mThread", "Exception" + e);
            }
        }
    }

    class DrawThread extends Thread {
        private SurfaceHolder holder;
        private MyView view;
        /**
         * volatile, so a change made on another thread ends the loop at its next check.
         */
        private volatile boolean running = false;

        public DrawThread(SurfaceHolder holder, MyView view) {
            this.holder = holder;
            this.view = view;
        }

        public void destroy(){
            super.destroy();
        }

        public void setRunning(boolean run) {
            running = run;
        }

        public SurfaceHolder getSurfaceHolder(){
            return this.holder;
        }

        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    // lockCanvas can return null when the surface is unavailable, and then nothing
                    // is drawn or posted before the loop tries again.
                    canvas = holder.lockCanvas(null);
                    // Drawing under the holder lock keeps the stroke lists from changing
                    // mid-frame.
                    synchronized (holder) {
                        if (canvas != null) {
                            view.draw(canvas);
                        }
                    }
                } finally {
                    if (canvas != null) {
                        // Posting in finally releases a locked canvas even if drawing throws.
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    @Override
    public void clearAll() {
        // Also drops the undo and redo history, and the draw thread shows the result on its next
        // frame.
        synchronized (this.drawThread.getSurfaceHolder()) {
            //make sure lines and strokes are cleared
            paths.clear();
            strokeWidths.clear();
            redoWidths.clear();
            redoPaths.clear();
        }
    }

    @Override
    public boolean isViewable() {
        return viewable;
    }

    @Override
    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    @Override
    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    @Override
    public void setRevealSize(int size) {
        this.revealSize = size;
    }

    @Override
    public void setAntiAlias(boolean antiAlias) {

    }

    @Override
    public void setViewDrawable(Drawable drawable) {
        this.drawable = drawable;
        if(this.drawable != null) {
            // A null drawable leaves the current bitmap in place, while a non-null one must be a
            // BitmapDrawable.
            viewBitmap = ((BitmapDrawable)this.drawable).getBitmap();
            // Clearing the matrix makes the next draw rescale to the new bitmap.
            viewMatrix = null;
        }
    }

    @Override
    public void setViewBitmap(Bitmap bitmap) {
        viewBitmap  = bitmap;
        // The next draw scales to the new bitmap's size.
        viewMatrix = null;
    }

    @Override
    public float getViewedRatio() {
        return getTransparentPercent(SAMPLE_STEP);
    }

    public static final int SAMPLE_STEP = 40;

    @Override
    public float getTransparentPercent(int sampleStep) {
        float percent = 0.0f;

        // nothing to measure until the surface has been created
        if(this.offscreenBitmap == null){
            return percent;
        }

        // we redraw the canvas
        this.draw(this.offscreenCanvas);

        // The redraw just made includes the ring and cursor, so their pixels count as not
        // transparent unless hideCursor has run.
        int w = this.offscreenBitmap.getWidth();
        int h = this.offscreenBitmap.getHeight();
        int cx = 0;
        // sampleStep must be positive, since both loops advance by it from 0.
        for (int x = 0; x < w; x += sampleStep) {
            for (int y = 0; y < h; y += sampleStep) {
                int pixel = offscreenBitmap.getPixel(x, y);
                // Only fully transparent pixels count, so the soft edge of an anti-aliased stroke
                // does not.
                if (Color.alpha(pixel) == 0) {
                    cx++;
                }
            }
        }

        // The loops sample ceil(size / step) points along each axis. Example: 1080x1920 at step 40
        // gives 27 x 48 = 1296 samples. The result is a percentage, not a 0..1 ratio.
        int totalPixels = ((w + sampleStep - 1) / sampleStep) * ((h + sampleStep - 1) / sampleStep);
        return ((float) cx / (float) totalPixels) * 100.0f;
    }

    @Override
    public void setOnViewCallback(RatioListener callback) {
        this.viewCallback = callback;
    }

    public void setSeekEraserValue(int arrangedSeekBarValue) {
        // Sets the ring radius, and the stroke width of twice this applies from the next touch
        // down.
        this.setRevealSize(arrangedSeekBarValue);
        this.invalidate(); //update cursor size
    }

    public void setSeekDistance(int arrangedSeekBarValue) {
        this.seekOffset = arrangedSeekBarValue;
        this.invalidate(); //update seekOffset
    }

    public void hideCursor() {
        //set the opacity of borderPaint and cursorPaint to 0 (fully transparent)
        borderPaint.setColor(0x00000000);
        cursorPaint.setColor(0x00000000);
        invalidate();
    }

    /**
     * Restores the most recently undone stroke
     */
    public void redo() {
        //add back path
        synchronized (getHolder()) {
            // getHolder() is the same holder passed to the draw thread, so this lock matches the
            // one taken in run.
            if(this.redoPaths.size() > 0){
                // The newest undone path and width go back onto the drawn lists together.
                paths.add(this.redoPaths.remove(this.redoPaths.size() - 1 ));
                strokeWidths.add(this.redoWidths.remove(this.redoWidths.size() - 1 ));
            }
        }
        invalidate();
    }

    /**
     * Removes the last stroke and keeps it for redo
     */
    public void undo() {
        //undo, remove last stroke from display
        synchronized (getHolder()) {
            if(paths.size() > 0){
                // Width and path move together so both stack pairs stay aligned, and with no
                // strokes nothing changes.
                this.redoWidths.add(strokeWidths.remove(strokeWidths.size() - 1));
                this.redoPaths.add(paths.remove(paths.size() - 1));
            }
        }
        invalidate();
    }

    /**
     * Stops the drawing thread and waits for it to finish.
     */
    public void stopThread() {
        try
        {
            // Stops the loop, then waits for run to return, and any failure is only logged.
            drawThread.setRunning(false);
            drawThread.join();
        }catch(Exception e){
            Log.e("MyView mThread", "stopMyViewThread" + e);
        }
    }


    /**
     * Receives the transparent percentage after each touch move.
     */
    public abstract static class RatioListener
    {
        public abstract void onRatioChanged(float ratio);
    }
}
