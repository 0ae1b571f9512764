package com.mitavia.uplinkixm.app.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads one file through the given DropboxAPI into the given Dropbox folder under the file's
 * own name, then shows a toast telling whether the upload succeeded.
 */
public class UploadFile extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = UploadFile.class.getSimpleName();

    private final Context context;
    private final DropboxAPI<?> mApi;
    private final String path;
    private final File file;

    /**
     * The folder path must end with "/", since the file name is appended to it as is.
     */
    public UploadFile(Context context, DropboxAPI<?> api, String dropboxPath, File file) {
        // The application context is kept so the task holds no reference to the activity.
        this.context = context.getApplicationContext();
        this.mApi = api;
        this.path = dropboxPath;
        this.file = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                mApi.putFile(path + file.getName(), fileInputStream, file.length(), null, null);
            } finally {
                fileInputStream.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Dropbox upload Error", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(context, "File:'" + file.getName() + "' uploaded successfully", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "ERROR: Couldn't upload to Dropbox", Toast.LENGTH_LONG).show();
        }
    }
}
