// Stand-in for the image-task library's ImageEffectTask: colour effects and tints, worked out
// pixel by pixel into a new bitmap, so the input bitmap stays as it was.
package stand.image.lib.imagetasklib.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Random;

public class ImageEffectTask {

    public ImageEffectTask(Activity activity) {
    }

    /**
     * Throws for an unknown name or a null bitmap.
     */
    public void applyEffect(String name, Bitmap input, ImageView target) {
        ColorMatrix matrix = new ColorMatrix();
        switch (name) {
            case "SaturationEffect":
                matrix.setSaturation(1.8f);
                break;
            case "ContrastEffect":
                matrix.set(levels(1.5f, -64));
                break;
            case "BrightnessEffect":
                matrix.set(levels(1f, 50));
                break;
            case "GreenEffect":
                matrix.setScale(0.7f, 1.3f, 0.7f, 1f);
                break;
            case "GrayEffect":
                matrix.setSaturation(0f);
                break;
            case "SepiaEffect":
                sepia(matrix, 1f, 0.9f, 0.7f);
                break;
            case "SepiaRedEffect":
                sepia(matrix, 1.2f, 0.8f, 0.7f);
                break;
            case "SepiaBlueEffect":
                sepia(matrix, 0.8f, 0.9f, 1.2f);
                break;
            case "SepiaGreenEffect":
                sepia(matrix, 0.8f, 1.15f, 0.8f);
                break;
            case "BoostEffect":
                matrix.setSaturation(1.4f);
                matrix.postConcat(new ColorMatrix(levels(1.2f, -25)));
                break;
            case "GammaEffect":
            case "NoiseEffect":
            case "CDepthEffect":
            case "HueEffect":
                matrix = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown effect " + name);
        }
        filter(input, target, name, matrix);
    }

    /**
     * Mixes the picture half and half with the colour that the tapped swatch shows.
     */
    public void applyTint(View swatch, Bitmap input, ImageView target) {
        int tint = ((ColorDrawable) swatch.getBackground()).getColor();
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0.5f, 0, 0, 0, Color.red(tint) / 2f,
                0, 0.5f, 0, 0, Color.green(tint) / 2f,
                0, 0, 0.5f, 0, Color.blue(tint) / 2f,
                0, 0, 0, 1, 0});
        filter(input, target, "Tint", matrix);
    }

    /** Scales each colour channel around the middle grey, then shifts it. */
    private static float[] levels(float scale, float shift) {
        return new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0};
    }

    private static void sepia(ColorMatrix matrix, float red, float green, float blue) {
        matrix.setSaturation(0f);
        ColorMatrix tone = new ColorMatrix();
        tone.setScale(red, green, blue, 1f);
        matrix.postConcat(tone);
    }

    /** A null matrix takes the effect that the name gives, per pixel. */
    private static void filter(Bitmap input, ImageView target, String name, ColorMatrix matrix) {
        int width = input.getWidth(), height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = matrix == null ? null : matrix.getArray();
        float[] hsv = new float[3];
        Random random = new Random();
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = Color.alpha(c);
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            if (m != null) {
                float nr = m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4];
                float ng = m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9];
                b = m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14];
                r = nr;
                g = ng;
            } else if (name.equals("GammaEffect")) {
                r = gamma(r);
                g = gamma(g);
                b = gamma(b);
            } else if (name.equals("NoiseEffect")) {
                int noise = random.nextInt(81) - 40;
                r += noise;
                g += noise;
                b += noise;
            } else if (name.equals("CDepthEffect")) {
                // Four levels per channel: 0, 85, 170 and 255.
                r = Math.round(r / 85) * 85;
                g = Math.round(g / 85) * 85;
                b = Math.round(b / 85) * 85;
            } else {
                // Hue: turns the colour wheel by a third.
                Color.RGBToHSV((int) r, (int) g, (int) b, hsv);
                hsv[0] = (hsv[0] + 120) % 360;
                int turned = Color.HSVToColor(hsv);
                r = Color.red(turned);
                g = Color.green(turned);
                b = Color.blue(turned);
            }
            pixels[i] = Color.argb(a, clamp(r), clamp(g), clamp(b));
        }
        target.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    private static float gamma(float channel) {
        return (float) (255 * Math.pow(channel / 255, 0.6));
    }

    private static int clamp(float channel) {
        return Math.max(0, Math.min(255, Math.round(channel)));
    }
}
