package com.mitavia.uplinkixm.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

/**
 * The settings screen that the settings entries of MainActivity, LocalFilesActivity and
 * IxmConnectedActivity open. The app reads no setting yet, so it only shows its title.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key closes this activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
