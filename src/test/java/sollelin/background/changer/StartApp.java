/*
 * Finds the launcher activity through the package manager rather than by naming it, so the run
 * follows whichever activity the manifest marks for launch. It then renders that activity's whole
 * window into a bitmap and writes the bitmap as a PNG.
 */
package sollelin.background.changer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a launcher does, in Robolectric, and saves a screenshot of its window
 * to target/screenshot.png: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("sollelin.background.changer");
        // setup takes the activity through create, start and resume, so its views are laid out and
        // the decor view has a size to draw at.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
