/*
 * Asks the card, through FlashAirRequest on a background thread, whether it is reachable, then
 * reacts on the main thread. A reply of "4" opens IxmConnectedActivity and finishes the calling
 * activity; any other reply shows that activity's missing-connection toast. The AsyncTask and the
 * Handler meet only through the two message codes.
 */
package com.mitavia.uplinkixm.app.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mitavia.uplinkixm.app.IxmConnectedActivity;
import com.mitavia.uplinkixm.app.LocalFilesActivity;
import com.mitavia.uplinkixm.app.MainActivity;

public class IxmConnectionManager {


    private static final int MSG_CONNECTED = 1;
    private static final int MSG_NOT_CONNECTED = 0;
    private Handler connectionHandler;

    public IxmConnectionManager(final Activity activity) {

        // The Handler is bound to the thread that constructs this manager, so the screen changes
        // run there.
        connectionHandler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {


                switch (msg.what) {
                    case MSG_CONNECTED:

                        Intent intent = new Intent(activity, IxmConnectedActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                        break;
                    case MSG_NOT_CONNECTED:


                        // Other activity types get no feedback.
                        if(activity instanceof MainActivity){
                            ((MainActivity)activity).showMissingConnectionToast();
                        }
                        else if(activity instanceof LocalFilesActivity){
                            ((LocalFilesActivity)activity).showMissingConnectionToast();
                        }

                        break;


                }
                // Returning false also lets the Handler's own handleMessage run.
                return false;
            }
        });
    }

    public void checkConnectionAndShow(){


            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    return FlashAirRequest.getString(params[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    // A null reply from getString would throw NullPointerException here.
                    if (s.equals("4")) {
                        connectionHandler.sendEmptyMessage(MSG_CONNECTED);
                    } else {
                        connectionHandler.sendEmptyMessage(MSG_NOT_CONNECTED);

                    }
                }

            }.execute("http://flashair/command.cgi?op=110");
    }

}
