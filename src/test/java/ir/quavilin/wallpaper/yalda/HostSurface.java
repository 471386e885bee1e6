/*
 * Shadows the wallpaper engine so that its surface holder is a proxy that draws into bitmaps. show
 * clears the shared frame list and makes the engine visible. After that, each lockCanvas gives a
 * canvas on a fresh screen-sized bitmap, and each unlockCanvasAndPost appends that bitmap to the
 * list. The state is static, so every engine in a test shares it.
 */
package ir.quavilin.wallpaper.yalda;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the wallpaper host's surface: once shown, the engine draws on screen-sized bitmaps. */
@Implements(WallpaperService.Engine.class)
public class HostSurface {
    /**
     * Posted bitmaps in order; show returns this very list, so callers see later frames arrive
     * without calling again.
     */
    private static final List<Bitmap> frames = new ArrayList<>();
    private static boolean shown;
    private static Bitmap locked;

    /** Shows the engine as the host does; returns the frames it posts from then on. */
    static List<Bitmap> show(WallpaperService.Engine engine) {
        frames.clear();
        shown = true;
        engine.onVisibilityChanged(true);
        return frames;
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas") && shown) {
                        // The tests' w360dp-h640dp-xxhdpi qualifiers give a density of 3, so the
                        // bitmap is 1080 by 1920 pixels, or 1920 by 1080 in landscape.
                        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                        locked = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                        return new Canvas(locked);
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        frames.add(locked);
                    }
                    // Before show, lockCanvas also falls through to here and yields null.
                    return null;
                });
    }
}
