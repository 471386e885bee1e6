/*
 * Runs the app end to end as a phone would and prints each step. It shows the welcome screen's
 * chooser request and its closing on RESULT_OK, then the chooser's entry for the wallpaper. Last,
 * it saves the first three frames the engine posts as PNG files.
 */
package ir.quavilin.wallpaper.yalda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.graphics.Bitmap;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app in Robolectric as a phone does: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        WelcomeActivity welcome = WelcomeActivityTest.launch();
        ShadowActivity.IntentForResult request = shadowOf(welcome).getNextStartedActivityForResult();
        System.out.println("WelcomeActivity asks for " + request.intent.getAction()
                + " with request code " + request.requestCode);
        // Answers the request with RESULT_OK, as the chooser returning would.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, null);
        System.out.println("The chooser returned; WelcomeActivity finishing: " + welcome.isFinishing());

        WallpaperInfo info = LiveWallpaperTest.chooserEntry();
        System.out.println("The chooser lists \"" + info.loadLabel(welcome.getPackageManager()) + "\": "
                + info.getServiceName());
        List<Bitmap> frames = HostSurface.show(Robolectric.setupService(LiveWallpaper.class).onCreateEngine());
        // Frames post at 0, 100 and 200 ms, so 200 ms of clock leaves indices 0 to 2 for the loop
        // below.
        LiveWallpaperTest.after(200);
        for (int n = 0; n < 3; n++) {
            // Resolved against the working directory; the target folder must already exist or
            // opening the stream fails.
            String file = "target/frame" + n + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                frames.get(n).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Frame " + n + " written to " + file);
        }
    }
}
