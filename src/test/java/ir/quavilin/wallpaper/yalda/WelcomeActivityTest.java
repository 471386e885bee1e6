/*
 * Checks the launcher entry point: the app's launch intent opens WelcomeActivity. That activity
 * asks for the live wallpaper chooser with request code 1 and finishes on any answer to that
 * request. It stays open on other request codes, or when no chooser activity can be found.
 */
package ir.quavilin.wallpaper.yalda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Opens the app as the launcher does. */
    static WelcomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), main.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its chooser request is
        // already made.
        return Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
    }

    @Test
    public void opensTheChooserAndClosesWhenItReturns() {
        WelcomeActivity activity = launch();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", request.intent.getAction());
        assertEquals(1, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void staysOpenForAnotherRequestOrWithoutAChooser() {
        WelcomeActivity activity = launch();
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());

        // Makes startActivity throw when no activity resolves the intent, as on a device without a
        // chooser; launch must survive it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(launch().isFinishing());
    }
}
