/*
 * Uploads the audio file named by the "selectedFile" intent extra to Dropbox and records it as
 * sent. onCreate starts the Dropbox OAuth2 login at once. When the activity returns to the front,
 * onResume completes the login and saves the token pair in private shared preferences. The upload
 * button runs an UploadFile task with the current session, and on success the file name is
 * appended to the send info file. mDBApi holds the session for all of these steps and is replaced
 * each time auth runs.
 */
package com.mitavia.uplinkixm.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;
import com.mitavia.uplinkixm.app.Utils.UploadFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DropboxActivity extends AppCompatActivity {

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String DROPBOX_NAME = "dropbox_prefs";
    /**
     * Set by auth() before onResume can read it, since onCreate always calls auth() first.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;
    private String fileName;
    /**
     * Remote folder handed to UploadFile for every upload.
     */
    private static final String DROPBOX_FILE_DIR = "/iXm-Uploads/";
    private Button newLogin;
    private Button deleteLogin;
    private Button uploadBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        fileName = getIntent().getStringExtra("selectedFile");

        newLogin = (Button)findViewById(R.id.newLoginBtn);
        newLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new session and starts the login flow again, discarding the previous
                // session.
                auth();
            }
        });

        uploadBtn = (Button)findViewById(R.id.uploadButton);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // For example, a fileName of "rec1.3gp" resolves to AUDIO_FILE_PATH + "/rec1.3gp".
                final File file = new File(MainActivity.AUDIO_FILE_PATH + "/" + fileName);
                // The anonymous subclass captures file, so the success callback knows which name
                // to record.
                UploadFile upload = new UploadFile(DropboxActivity.this, mDBApi, DROPBOX_FILE_DIR, file) {
                    // the file counts as sent once the upload has succeeded
                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        if (result) {
                            markFileAsSend(file.getName());
                        }
                    }
                };
                // The upload runs off the UI thread, and onPostExecute gets its Boolean result
                // back on the UI thread.
                upload.execute();
            }
        });

        // Login is requested on every creation, so the Dropbox auth screen opens as soon as this
        // activity starts.
        auth();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // Menu key is consumed without action
                return true;

            // Back key closes this activity
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This is true only after a successful login flow, so ordinary resumes skip the token
        // handling.
        if (mDBApi.getSession().authenticationSuccessful()) {
            try {
                // MANDATORY call to complete auth.
                // Sets the access token on the session
                mDBApi.getSession().finishAuthentication();
                TokenPair tokens = mDBApi.getSession().getAccessTokenPair();
                // Persist the access token pair in SharedPreferences
                SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(APP_KEY, tokens.key);
                edit.putString(APP_SECRET, tokens.secret);
                edit.apply();

            } catch (Exception e) {
                // Any failure while finishing the login or reading the tokens is reported to the
                // user only by this toast.
                Toast.makeText(this, "ERROR: Dropbox login failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void auth() {
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys);
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        // Leaves this activity for the login screen; the outcome is picked up in onResume.
        mDBApi.getSession().startOAuth2Authentication(this);
    }

    /**
     * appends the file name to the send info file
     * @param fileName file to be inserted
     */
    private void markFileAsSend(String fileName) {
        // The file lives in app internal storage, and its name comes from the send_info string
        // resource.
        File file = new File(getFilesDir(), getString((R.string.send_info)));
        try {
            // Append mode keeps earlier entries, one file name per line.
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            writer.append(fileName + "\n");
            writer.close();
        } catch (IOException e) {
            // A write failure is only logged, because the upload itself has already succeeded.
            e.printStackTrace();
        }
    }
}
