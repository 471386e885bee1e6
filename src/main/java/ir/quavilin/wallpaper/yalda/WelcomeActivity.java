/*
 * Opens the system live wallpaper chooser as soon as the activity is created and closes itself
 * when the chooser returns.
 */
package ir.quavilin.wallpaper.yalda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends Activity {
    private int PICKER_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any return from the chooser, whatever the result code.
        if (requestCode == PICKER_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If starting the chooser throws, the exception is swallowed and the activity stays open.
        try {
            Intent intent = new Intent();
            intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
            startActivityForResult(intent, PICKER_REQUEST_CODE);
        } catch (Exception e) {
        }
    }
}
