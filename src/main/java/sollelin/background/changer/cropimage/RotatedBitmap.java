/*
 * Pairs a bitmap with a rotation in degrees and derives the size it shows at after turning, plus a
 * matrix that rotates it about its centre into those bounds. The display width and height feed the
 * matrix. After recycle, both sizes read as 0.
 */
package sollelin.background.changer.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private Bitmap mBitmap;
    private int mRotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        mBitmap = bitmap;
        // Full turns are wrapped, so 450 becomes 90, while Java's remainder keeps the sign, so -90
        // stays -90.
        mRotation = rotation % 360;
    }
    
    public int getRotation() {
        return mRotation;
    }
    
    public void setRotation(int rotation) {
        mRotation = rotation;
    }
    
    public Bitmap getBitmap() {
        return mBitmap;
    }
    
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
    
    public Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();

        if (mBitmap != null && mRotation != 0) {
        
            // We want to do the rotation at origin, but since the bounding
            // rectangle will be changed after rotation, so the delta values
            // are based on old & new width/height respectively.
            matrix.preTranslate(-(mBitmap.getWidth() / 2), -(mBitmap.getHeight() / 2));
            matrix.postRotate(mRotation);
            // Example: a 400x300 bitmap at 90 is shifted by (-200,-150), rotated, then shifted by
            // (150,200), half of its swapped 300x400 display size.
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
	    }
  
      return matrix;
    }
    
    public boolean isSideways() {
        // Odd quarter turns are sideways: 90 and 270 give 1 and 3, and -90 gives -1, which is also
        // sideways.
        return ((mRotation / 90) % 2) != 0;
    }
    
    public int getDisplayHeight() {
        if (mBitmap == null) {
            return 0;
        }

        return isSideways() ?  mBitmap.getWidth() : mBitmap.getHeight();
    }
    
    public int getDisplayWidth() {
        if (mBitmap == null) {
            return 0;
        }

        return isSideways() ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
