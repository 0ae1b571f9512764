/*
 * Start screen of the app: it offers a popup with a settings entry, a connection-check button and
 * a link to the local file list. It checks the iXm connection once on creation and again on each
 * press of that button. Its static AUDIO_FILE_PATH is the folder that LocalFilesActivity uses when
 * it renames or deletes files.
 */
package com.mitavia.uplinkixm.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.mitavia.uplinkixm.app.Utils.IxmConnectionManager;

/**
 * 
 * This class represents all functionality that should occur on the main activity menu
 * 
 */
public class MainActivity extends AppCompatActivity {

    private Button dropdown;
    /**
     * Set once, when the class loads, from the external storage root, and read by
     * LocalFilesActivity.
     */
    public static String AUDIO_FILE_PATH = Environment.getExternalStorageDirectory().toString();
    /**
     * Public static network ids that start at -1.
     */
    public static int ixmNetworkId = -1;
    public static int formerNetworkId = -1;
    private String check;
	MainActivity mainActivity;
	private String missingConnection = "Could not find iXm connection";
	boolean result = false;


	/**
	 * 
	 * Sets up the user interface and checks the iXm connection.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the click listener can hand this activity to IxmConnectionManager.
		mainActivity = this;

		setContentView(R.layout.activity_main);
        dropdown = (Button) findViewById(R.id.menu);

        dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

		ImageButton checkConnection = (ImageButton) findViewById(R.id.connectionCheckButton);
		checkConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IxmConnectionManager m = new IxmConnectionManager(mainActivity);
				m.checkConnectionAndShow();
			}
		});

		// Runs a connection check as soon as the screen is created.
		IxmConnectionManager m = new IxmConnectionManager(mainActivity);
		m.checkConnectionAndShow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
		if (item.getItemId() == R.id.action_settings) {
			// Unlike LocalFilesActivity, the settings item here opens SettingsActivity.
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			showPopup();
			result = true;
			break;
			case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
			default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Opens the local file list.
	 */
	public void mobileMenu(View view) {
		Intent intent = new Intent(this, LocalFilesActivity.class);
		startActivity(intent);
	}

	public void openHomepage(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
		startActivity(intent);
	}

	private void showPopup() {
	      PopupMenu popup = new PopupMenu(this, dropdown);
	      popup.getMenuInflater().inflate(R.menu.settings_pop_menu, popup.getMenu());
	      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    	  public boolean onMenuItemClick(MenuItem item) {
	    		  if(item.getItemId() == R.id.menu_settings) {
	    			  showSettings();
	    		  }
	    		  return true;
	    	  }
	      });
	      popup.show();
	}

	private void showSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	/**
	 * Public so it can be called with this activity from outside the class.
	 */
	public void showMissingConnectionToast() {
		Context context = this;
		CharSequence text = missingConnection;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

}
