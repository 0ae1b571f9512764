/*
 * Shows the readable audio files in the external storage root as a list, plays a clicked file, and
 * passes a chosen file on to editing, upload, sharing, mail or deletion. getAudioModelList scans
 * the folder, builds one AudioListModel per file and fills in info, format and a sent flag from
 * two app-private record files. A fresh FileListAdapter is built over each scan. A click stores
 * the name in selectedItem and hands playback to FfmpegEncoder.playFile; onPrepared then attaches
 * the controller, whose MediaPlayerControl calls forward to mediaPlayer. Mail and share actions
 * append the file name to the send record, which the next scan reads back.
 */
package com.mitavia.uplinkixm.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.mitavia.uplinkixm.app.Utils.AudioFile;
import com.mitavia.uplinkixm.app.Utils.AudioListModel;
import com.mitavia.uplinkixm.app.Utils.FfmpegEncoder;
import com.mitavia.uplinkixm.app.Utils.IxmConnectionManager;
import com.mitavia.uplinkixm.app.Utils.MyMediaController;
import com.mitavia.uplinkixm.app.Utils.example.FileListAdapter;
import com.mitavia.uplinkixm.app.Utils.example.RcBwfInfoExample;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for the local file list, and also the media player control that MyMediaController
 * drives; it only works once setMediaPlayer and setMediaController have given it a player and a
 * controller.
 */
@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class LocalFilesActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
	private static final String TAG = LocalFilesActivity.class.getSimpleName();
	private ListView fileList;
	private MediaPlayer mediaPlayer;
	/**
	 * Name of the file picked by a click, or null; reset to null in onCreate and onResume, and
	 * checked by edit, FTP, Dropbox, clipboard and mail before they start.
	 */
	private String selectedItem;
	private MyMediaController mediaController;
	private Runnable runnable;
	private FileListAdapter fileListAdapter;
	private String missingConnection = "Could not find iXm connection";
	/**
	 * Row model of the last long-pressed item, set in onCreateContextMenu and read by every
	 * context action and by the delete dialog.
	 */
	private AudioListModel fileForContextMenu = null;

	/**
	 * Points at this activity so anonymous listeners can pass it to IxmConnectionManager and
	 * FfmpegEncoder.playFile.
	 */
	protected LocalFilesActivity localFilesActivity;

    Button dropdown;

	/**
	 * Intent extra key for the chosen file; dropBoxUpload and showFtp write the same text as a
	 * literal.
	 */
	public static final String SELECTED_FILE = "selectedFile";
	boolean result = false;
	/**
	 * Replaced by a new list on each scan, so an adapter must be built after getAudioModelList to
	 * see the current files.
	 */
	public ArrayList<AudioListModel> audioModelList = new ArrayList<>();
	
	/**
	 * Created with the activity, so it posts to the main thread's looper; playFile and onStop
	 * clear it.
	 */
	private Handler handler = new Handler();

	/**
	 * 
	 * Sets up the user interface: the popup menu button, the list of local
	 * audio files and the connection check button.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_local);
		selectedItem = null;
        dropdown = (Button) findViewById(R.id.menu);
        
        dropdown.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	showPopup();
            }});
        
        localFilesActivity = this;
        fileList = (ListView) findViewById(R.id.fileList);

		// Must run before the adapter is built, because it swaps audioModelList for a new list
		// object.
		getAudioModelList();
        fileListAdapter = new FileListAdapter(this, audioModelList, getResources());
        fileList.setAdapter(fileListAdapter);
		registerForContextMenu(fileList);

		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                AudioListModel listModel = (AudioListModel) parentAdapter.getItemAtPosition(position);
                if (listModel != null) {
                    selectedItem = listModel.getName();
                    view.setSelected(true);
                    // Stops the previous playback and hides its controller before a new file
                    // starts.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    if (mediaController != null) {
                        mediaController.hideActually();
                    }

                    try {
                        // Plays the copied version of the file when one exists on disk, and the
                        // file itself otherwise.
                        String copyFileName = FfmpegEncoder.tagFileAsCopied(selectedItem);
                        if (FfmpegEncoder.checkIfFileAllreadyExists(copyFileName)) {
                            playFile(copyFileName);
                        }else {
                            playFile(selectedItem);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

		ImageButton checkConnection = (ImageButton) findViewById(R.id.connectionCheckButton);
		checkConnection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IxmConnectionManager m = new IxmConnectionManager(localFilesActivity);
				m.checkConnectionAndShow();
			}
		});
	}

	public void showMissingConnectionToast() {
		Context context = this;
		CharSequence text = missingConnection;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Rebuilds audioModelList from the external storage root, sorted, with every entry marked as
	 * not saved.
	 */
	private void getAudioModelList() {
		audioModelList = new ArrayList<>();
		File externalStoragedir = Environment.getExternalStorageDirectory();
        File[] files = externalStoragedir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // Accepts names ending in .mp2, .wav or .bwf in any case, but rejects names
                // holding the case-sensitive markers for working copies or removed BWF data; the
                // file must also be readable and not a directory.
                if ((filename.toLowerCase().endsWith(".mp2") || filename.toLowerCase().endsWith(".wav") || filename.toLowerCase().endsWith(".bwf"))
                        && (!(filename.contains("_copy2play") || filename.contains("_copy2trim") || filename.contains("REMOVE_BWF")))) {
                    File f = new File(dir, filename);
                    return f.canRead() && !f.isDirectory();
                }
                return false;
            }
        });

		// listFiles returns null when the folder cannot be listed, which leaves the list empty.
		if(files != null) {
            for (File f : files) {
                AudioListModel model = new AudioListModel();
                model.setName(f.getName());
                getAndSetFileInfo(model, f.getName());
                getAndSetSendInfo(model, f.getName());
                model.setSaved(false);
                audioModelList.add(model);
            }
		}

		// Order comes from AudioListModel's own compareTo.
		Collections.sort(audioModelList);

		//No audio files left: remove the stored file info and send records
		if (audioModelList.isEmpty()){
			File file = new File(getFilesDir(), getString(R.string.info_file));
			file.delete();
			File file2 = new File(getFilesDir(), getString(R.string.send_info));
			file2.delete();
		}
	}

	/**
	 * Renames a file in AUDIO_FILE_PATH to its name with the day removed, and returns the target
	 * File whether or not renameTo succeeded.
	 */
	private File renameFileToSend(String fileToRename){
		File oldFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileToRename);
		File newFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + AudioFile.removeDayFromFilename(fileToRename));
		oldFile.renameTo(newFile);
		return newFile;
	}

	/**
	 * Deletes the day-stripped name, the same target that renameFileToSend produces.
	 */
	public void deleteFileAfterSend(String fileToDelete){
		File deleteFile = new File(MainActivity.AUDIO_FILE_PATH + "/" + AudioFile.removeDayFromFilename(fileToDelete));
		deleteFile.delete();
	}

	/**
	 * Marks the model as sent when any line of the send record starts with the file name; a
	 * missing or unreadable record counts as not sent.
	 */
	private void getAndSetSendInfo(AudioListModel model, String name) {
		File file = new File(getFilesDir(), getString(R.string.send_info));
		String stringDateFromIxm = null;

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				if (line.startsWith(name)) {
					stringDateFromIxm = line;
				}
			}
			br.close();
		}
		catch (IOException e) {
			model.setSend(false);
		}

		if(stringDateFromIxm == null) {
			model.setSend(false);
		} else {
		// case entry exists
			model.setSend(true);
		}
	}

	/**
	 * Retrieve File Date from InfoFile and the audio format, and set them into model
	 */
	private void getAndSetFileInfo(AudioListModel model, String name) {
		// Scans the info record and keeps the last line that starts with the file name, so a later
		// entry overrides an earlier one.
		File file = new File(getFilesDir(), getString(R.string.info_file));
		String stringDateFromIxm = null;

		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			
			while ((line = br.readLine()) != null) {
				if(line.startsWith(name)){
					stringDateFromIxm = line;
				}
			}
			br.close();
		}
		catch (IOException e) {
		}

		if(stringDateFromIxm == null) {
			//case entry was not found in infoFile
			model.setInfo("No info found for file");
		} else {
			// case entry exists
			String dateString = stringDateFromIxm.substring(stringDateFromIxm.indexOf("&") + 1);
			dateString = dateString.replaceFirst("MESZ", "");

			model.setInfo(dateString);
		}
		// An .mp2 or .wav name is shown as BWF when isWavFileBwf returns non-null; a name ending
		// only in .bwf matches neither branch and gets no format.
		if (name.contains(".mp2")){
			if(RcBwfInfoExample.isWavFileBwf(name, true) != null) {
				model.setFormat(getString(R.string.bwf_format));
			} else {
				model.setFormat(getString(R.string.mp2_format));
			}
		} else if(name.contains(".wav"))
			if(RcBwfInfoExample.isWavFileBwf(name, false) != null) {
				model.setFormat(getString(R.string.bwf_format));
			} else {
				model.setFormat(getString(R.string.wav_format));
			}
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
			// The settings item is consumed here without opening anything.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// The hardware menu key opens the same popup as the menu button; back closes this
			// activity.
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

	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every return so that files changed or removed elsewhere show up, and drops
		// the old selection.
		selectedItem = null;
		getAudioModelList();
		fileListAdapter = new FileListAdapter(this, audioModelList, getResources());
		fileList.setAdapter(fileListAdapter);
		fileListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void mainMenu(View view) {
		finish();
	}

	public void editMenu(View view) {
		Intent intent = new Intent(this, EditActivity.class);
		if(selectedItem != null) {
			intent.putExtra(SELECTED_FILE, selectedItem);
			startActivity(intent);
		} else {
			showToastNoFileSelected();
		}

	}

	public void openHomepage(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homepage.example"));
		startActivity(intent);
	}

	public void dropBoxUpload() {
		 if(selectedItem != null) {
			 Intent intent = new Intent(this, DropboxActivity.class);
			 intent.putExtra("selectedFile", selectedItem);
			 startActivity(intent);
		 } else {
			 showToastNoFileSelected();
		 }
		 
	}

	public void sendMail(String fileName) {
		
		// The mailto form is used only to ask the PackageManager which apps handle mail.
		Intent object = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
		object.putExtra(Intent.EXTRA_SUBJECT, "");
		object.putExtra(Intent.EXTRA_TEXT, "");
		File root = Environment.getExternalStorageDirectory();
		File file = new File(root, fileName);
		
		if (file.exists() && file.canRead()) {
			Uri uri = Uri.fromFile(file);
			object.putExtra(Intent.EXTRA_STREAM, uri);

			// Send directly with the first app that handles mailto
			PackageManager pm = getPackageManager();
			List<ResolveInfo> appsList = pm.queryIntentActivities( object, 0);

			// When no mail app resolves, nothing is sent and nothing is recorded.
			if (appsList.size() != 0) {
				String packageName = appsList.get(0).activityInfo.packageName;
				String className = appsList.get(0).activityInfo.name;
				// Turns the intent into a SEND aimed at the first resolved mail app, so the stream
				// extra travels as an attachment.
				object.setAction(android.content.Intent.ACTION_SEND);
				object.setComponent(new ComponentName(packageName, className));
				object.setType("text/plain");
				startActivity(object); 
				// Recorded as sent as soon as the mail app is launched.
				markFileAsSend(fileName);
			}
		} else {
				Toast.makeText(LocalFilesActivity.this, "Attachment Error", Toast.LENGTH_SHORT).show();
				// A missing or unreadable file shows an error toast and closes this screen.
				finish();
		} 
	}

	/**
	 * Appends the name as one UTF-8 line to the send record, which getAndSetSendInfo matches by
	 * prefix on the next scan; write errors are only printed.
	 */
	private void markFileAsSend(String fileName){
		File file = new File(getFilesDir(), getString(R.string.send_info));

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file, true);
			Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
			String fileEntry = fileName + "\n";
			writer.append(fileEntry);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showSettings() {
		   Intent intent = new Intent(this, SettingsActivity.class);
		   startActivity(intent);
	}

	private void showFtp() {
		if(selectedItem == null) {
			showToastNoFileSelected();
		} else {
			Intent intent = new Intent(this, FtpActivity.class);
			intent.putExtra("selectedFile", selectedItem);
			startActivity(intent);
		}
	}

	/**
	 * Offers the selected file to any app that takes an audio SEND, through a chooser.
	 */
	private void showClipboard() {
		if(selectedItem == null) {
			showToastNoFileSelected();
		} else {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			File root = Environment.getExternalStorageDirectory();
			File file = new File(root, selectedItem);
			if (file.exists() && file.canRead()) {
				Uri uri = Uri.fromFile(file);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("audio/*");
				startActivity(Intent.createChooser(shareIntent, "Copy to Clipboard"));
			} else {
				Toast.makeText(LocalFilesActivity.this, "Attachment Error", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void showPopup() {
	      PopupMenu popup = new PopupMenu(this, dropdown);
	      popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
	      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	    	  public boolean onMenuItemClick(MenuItem item) {
	    		  if(item.getItemId() == R.id.menu_settings) {
	    			  showSettings();
	    		  } else if (item.getItemId() == R.id.menu_FTP) {
	    			  showFtp();
	    		  } else if (item.getItemId() == R.id.menu_dropbox) {
	    		  	dropBoxUpload();
	    	  	}   else if (item.getItemId() == R.id.menu_clipboard) {
					showClipboard();
				}   else if (item.getItemId() == R.id.menu_mail) {
					// Mail with no selection does nothing, without a toast.
					if(selectedItem != null) {
						sendMail(selectedItem);
					}
				}

	    		  return true;
	    	  }
	      });
	      popup.show();
	}

	/**
	 * Stops any current playback, clears pending controller callbacks and lets FfmpegEncoder start
	 * the file with this activity; IOException is only printed.
	 */
	public void playFile(String fileName) throws IOException {
		FfmpegEncoder ffmpegEncoder = new FfmpegEncoder(getApplicationContext());

		try {
			if(mediaPlayer != null) {
				mediaPlayer.release();
			}
			if(mediaController != null) {
				mediaController.hideActually();
			}
			// Drops any show runnable still queued from an earlier onPrepared, so an old
			// controller is not shown over the new file.
			handler.removeCallbacksAndMessages(null);
			ffmpegEncoder.playFile(fileName, mediaPlayer, mediaController, localFilesActivity, null, null);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "onPrepared");
		mediaController.setAnchorView(findViewById(R.id.mediaController));
		mediaController.setMediaPlayer(this);
		// Showing is posted to the handler instead of being done in this call.
		runnable = new Runnable () {
			public void run() {
				mediaController.setEnabled(true);
				mediaController.show();
				
			}
		};
		handler.post(runnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen releases the player, hides the controller and clears queued
		// callbacks, as playFile does.
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		if(mediaController != null) {
			mediaController.hideActually();
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity are left unconsumed.
		return false;
	}

	/**
	 * These MediaPlayerControl calls forward to mediaPlayer and need a non-null player.
	 */
	@Override
	public void start() {
		mediaPlayer.start();
	}

	 @Override
	 public void pause() {
		 mediaPlayer.pause();
	}

	@Override
	public int getDuration() {
		 return mediaPlayer.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		 return mediaPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int i) {
		mediaPlayer.seekTo(i);
	}

	 @Override
	 public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		 // Reports no buffered share to the controller.
		 return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	/**
	 * Setters by which playback code outside this class installs the controller and player that
	 * this activity drives.
	 */
	public void setMediaController(MyMediaController mediaController) {
		this.mediaController = mediaController;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.fileList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// Stores the pressed row for the context action that follows.
			fileForContextMenu = (AudioListModel) fileListAdapter.getItem(info.position);
			if (fileForContextMenu != null) {
				menu.setHeaderTitle(AudioFile.removeDayFromFilename(fileForContextMenu.getName()));
				MenuInflater menuInflater = getMenuInflater();
				menuInflater.inflate(R.menu.context_menu, menu);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        switch (menuItemIndex) {
			// Delete and mail use fileForContextMenu directly; FTP, the messaging share and edit
			// first copy its name into selectedItem.
			case R.id.menu_delete:
			askToDeleteFile();
			break;
			case R.id.menu_mail:
			sendMail(fileForContextMenu.getName());
			break;
			case R.id.menu_FTP:
			selectedItem = fileForContextMenu.getName();
			showFtp();
			break;
			// Dropbox and clipboard use selectedItem as it stands, not the long-pressed row.
			case R.id.menu_dropbox:
			dropBoxUpload();
			break;
			case R.id.menu_clipboard:
			showClipboard();
			break;
			case R.id.menu_whatsapp:
			selectedItem = fileForContextMenu.getName();
			sendWhatsapp();
			break;
			case R.id.menu_edit:
			selectedItem = fileForContextMenu.getName();
			editMenu(item.getActionView());
			break;
		}
		return true;
	}

	/**
	 * Shares the selected file with the app whose package name is given below, after checking it
	 * has a launch intent.
	 */
	private void sendWhatsapp() {
		if(selectedItem != null) {
			PackageManager pm = getPackageManager();
			Intent i = pm.getLaunchIntentForPackage("com.whatsapp");
			if (i == null) {
				showToastWhatsappNotInstalled();
			} else {
				File root = Environment.getExternalStorageDirectory();
				File file = new File(root, selectedItem);
				if (file.exists() && file.canRead()) {
					Uri uri = Uri.fromFile(file);
					Intent i1 = new Intent(android.content.Intent.ACTION_SEND);
					i1.putExtra(Intent.EXTRA_STREAM, uri);
					i1.setType("audio/*");
					i1.setPackage("com.whatsapp");

					i1.putExtra(Intent.EXTRA_STREAM, uri);
					i1.setType("audio/*");
					// Lets the receiving app read the file URI.
					i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					startActivity(Intent.createChooser(i1,
							"Share audio File"));
					// Recorded as sent once the chooser opens, whatever the user picks there.
					markFileAsSend(selectedItem);
				} else {
					Toast.makeText(LocalFilesActivity.this, "Attachment Error", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * Asks for confirmation; only the positive button goes on to delete, and the message shows the
	 * name without the day.
	 */
	private void askToDeleteFile() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
					showToastFileDeleted();
					break;

					case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to delete " + AudioFile.removeDayFromFilename(fileForContextMenu.getName()) + "?").setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}
	/**
	 * Deletes the file and its copied variant from the external storage root, removes its row from
	 * the adapter and shows a centred toast.
	 */
	private void showToastFileDeleted() {
		File dir = Environment.getExternalStorageDirectory();
		File file = new File(dir, fileForContextMenu.getName());
		file.delete();
		// replaceAll treats ".mp2" as a regular expression, so its dot matches any character.
		File copiedFile = new File(dir, FfmpegEncoder.tagFileAsCopied(fileForContextMenu.getName()).replaceAll(".mp2", ".wav"));
		copiedFile.delete();

		// Updates the shown list right away without a rescan.
		fileListAdapter.remove(fileForContextMenu);
		fileListAdapter.notifyDataSetChanged();
		fileList.requestLayout();

		Context context = this;
		CharSequence text = " '" + AudioFile.removeDayFromFilename(fileForContextMenu.getName()) + "' successfully deleted";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showToastWhatsappNotInstalled() {
		Context context = this;
		CharSequence text = "Whatsapp is not installed on your device";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shared by every action that needs a selected file.
	 */
	private void showToastNoFileSelected() {
		Context context = this;
		CharSequence text = "No file selected. Please select file to edit.";
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
