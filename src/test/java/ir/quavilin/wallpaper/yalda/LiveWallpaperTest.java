/*
 * Checks the live wallpaper service through the chooser lookup and the HostSurface bitmaps. The
 * service must be listed behind the wallpaper permission and post a frame at once, then another
 * every 100 ms. Frames cycle through three overlays over a fixed background, and posting stops
 * while the wallpaper is hidden or destroyed.
 */
package ir.quavilin.wallpaper.yalda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostSurface.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class LiveWallpaperTest {
    /**
     * Expected centre pixel of each frame, picked by frame index modulo 3.
     */
    private static final int[] OVERLAYS = {0xFFD32F2F, 0xFF388E3C, 0xFFF57C00};

    private final WallpaperService.Engine engine =
            Robolectric.setupService(LiveWallpaper.class).onCreateEngine();

    static void after(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertFrame(Bitmap frame, int overlay) {
        // The corner pixel must match in every frame, whatever overlay is drawn.
        assertEquals(0xFF14143C, frame.getPixel(10, 10));
        assertEquals(OVERLAYS[overlay], frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    /** Finds the wallpaper as the chooser does. */
    static WallpaperInfo chooserEntry() throws Exception {
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        assertEquals("android.permission.BIND_WALLPAPER", found.serviceInfo.permission);
        // Parses the service's wallpaper meta-data, hence the checked exceptions.
        return new WallpaperInfo(RuntimeEnvironment.getApplication(), found);
    }

    @Test
    public void chooserListsTheWallpaper() throws Exception {
        assertEquals(LiveWallpaper.class.getName(), chooserEntry().getServiceName());
    }

    @Test
    public void drawsTheOverlaysInTurnEvery100Ms() {
        List<Bitmap> frames = HostSurface.show(engine);
        // Runs the frame posted on becoming visible at time 0, so the loop starts with one frame.
        after(0);
        for (int n = 1; n <= 3; n++) {
            // For n = 3: at 299 ms there are still three frames, and at 300 ms frame 3 appears
            // with overlay 3 % 3 = 0.
            after(99);
            assertEquals(n, frames.size());
            after(1);
            assertFrame(frames.get(n), n % 3);
        }
        assertFrame(frames.get(0), 0);
    }

    @Test
    public void stopsWhenHiddenOrDestroyedAndGoesOnWhenShownAgain() {
        List<Bitmap> frames = HostSurface.show(engine);
        after(0);
        engine.onVisibilityChanged(false);
        after(500);
        assertEquals(1, frames.size());

        engine.onVisibilityChanged(true);
        after(100);
        // Frame 2 carries overlay 2, so the overlay keeps pace with the frame count across the
        // pause.
        assertFrame(frames.get(2), 2);

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        after(500);
        assertEquals(3, frames.size());
    }

    @Test
    @Config(qualifiers = "+land")
    public void drawsInLandscape() {
        List<Bitmap> frames = HostSurface.show(engine);
        after(0);
        assertFrame(frames.get(0), 0);
    }
}
