/*
 * Runs an animated live wallpaper. Each engine loads a background bitmap and three overlay frames
 * from the app assets. It then draws the background with one overlay on top, moving to the next
 * overlay every 100 ms. A Handler drives the drawing by re-posting the same Runnable after each
 * frame while the engine is visible, and visibility changes and surface destruction start or
 * cancel that loop. The service's context field is shared with the engine so draw can read the
 * display size.
 */
package ir.quavilin.wallpaper.yalda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class LiveWallpaper extends WallpaperService {
    Context context;

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Stored before the engine is built because the engine's draw reads display metrics
        // through this field.
        context = this;
        return new MyWallpaperEngine();
    }

    private class MyWallpaperEngine extends WallpaperService.Engine {

        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * Overlay frames drawn in turn over the background; i indexes the next one to draw.
         */
        public Bitmap image[] = new Bitmap[3];
        public Bitmap backGround;
        int i = 0;
        int bgWidth, bgHeight;
        boolean visible;

        /**
         * Decodes all four bitmaps once so each frame only rescales them.
         */
        public MyWallpaperEngine() {
            try {
                this.backGround = decodeAndClose(getAssets()
                        .open("yalda0.png"));
                bgWidth = this.backGround.getWidth();
                bgHeight = this.backGround.getHeight();

                image[0] = decodeAndClose(getAssets().open(
                        "yalda1.png"));
                image[1] = decodeAndClose(getAssets().open(
                        "yalda2.png"));
                image[2] = decodeAndClose(getAssets().open(
                        "yalda3.png"));
            } catch (IOException e) {
                e.printStackTrace();
                image = null;
            }

            // Queues one initial frame; visible is still false here, so that frame does not
            // reschedule itself until onVisibilityChanged reports true.
            handler.post(drawRunner);

        }

        /**
         * The finally block closes the stream whether or not decoding throws.
         */
        private Bitmap decodeAndClose(InputStream in) throws IOException {
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Cancels the pending frame so no drawing happens while hidden.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    DisplayMetrics metrics = context.getResources()
                            .getDisplayMetrics();
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;
                    // Integer division happens before conversion to float: a 1440-pixel-wide
                    // background on a 720-pixel screen gives 2, while a 480-pixel one gives 0 and
                    // falls through to 720 / 480 = 1.
                    float ratio = bgWidth / screenWidth;
                    if (ratio <= 0)
                        ratio = screenWidth / bgWidth;
                    // Portrait screens take the scaled height from the screen height; otherwise it
                    // comes from the background height, and both layers are drawn 400 pixels above
                    // the top edge.
                    if (screenWidth < screenHeight) {
                        if (screenWidth > 0 && bgHeight > 0 && ratio > 0) {
                            c.drawBitmap(Bitmap.createScaledBitmap(backGround,
                                    screenWidth, (int) (screenHeight * ratio), false),
                                    0, 0, null);
                            c.drawBitmap(Bitmap.createScaledBitmap(image[i],
                                    screenWidth, (int) (screenHeight * ratio), false),
                                    0, 0, null);
                        }
                    } else {
                        if (screenWidth > 0 && bgHeight > 0 && ratio > 0) {
                            c.drawBitmap(Bitmap.createScaledBitmap(backGround,
                                    screenWidth, (int) (bgHeight * ratio), false),
                                    0, -400, null);
                            c.drawBitmap(Bitmap.createScaledBitmap(image[i],
                                    screenWidth, (int) (bgHeight * ratio), false),
                                    0, -400, null);
                        }
                    }

                    // Wraps after the last frame, so with three frames the sequence is 0, 1, 2, 0.
                    i++;
                    if (i == image.length) {
                        i = 0;
                    }
                }
            } catch (Exception e) {
                // drawing errors are ignored; the next frame is still scheduled below
            } finally {
                // A frame is rescheduled only when a canvas was obtained; if lockCanvas returns
                // null the loop stops until visibility turns on again.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                    // Removes any frame already queued, for example by onVisibilityChanged, so at
                    // most one draw stays pending.
                    handler.removeCallbacks(drawRunner);
                    if (visible) {
                        handler.postDelayed(drawRunner, 100);
                    }
                }
            }
        }
    }

}
