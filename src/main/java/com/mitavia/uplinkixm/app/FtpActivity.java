package com.mitavia.uplinkixm.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitavia.uplinkixm.app.ftp.Server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpActivity extends AppCompatActivity {

    private static final String TAG = FtpActivity.class.getSimpleName();
    Spinner serverSpinner;
    String saveReturn;
    String fileName;
    EditText serverName;
    private ProgressBar mProgress;
    String placeholder;
    private Handler handler;
    private Context context;
    EditText textGetter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp);
        serverName = (EditText) findViewById(R.id.nameEdit);
        serverSpinner = (Spinner) findViewById(R.id.serverDropdown);
        fileName = getIntent().getStringExtra("selectedFile");

        textGetter = (EditText) findViewById(R.id.fileEdit);
        textGetter.setText(fileName);
        context = this;
        fillSpinner();

        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadServer(serverSpinner.getSelectedItem().toString());
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String messages = (String) msg.getData().getSerializable("data");
                Toast.makeText(context, messages, Toast.LENGTH_LONG).show();
            }
        };
        mProgress = (ProgressBar)findViewById(R.id.ftpProgressBar);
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

    public void uploadToServer(View view) {
        textGetter = (EditText) findViewById(R.id.serverEdit);
        String address = textGetter.getText().toString().replaceAll("\\s+$", "");
        textGetter = (EditText) findViewById(R.id.nameEdit);
        String name = textGetter.getText().toString().replaceAll("\\s+$", "");
        textGetter = (EditText) findViewById(R.id.userEdit);
        String user = textGetter.getText().toString().replaceAll("\\s+$", "");
        textGetter = (EditText) findViewById(R.id.passwordEdit);
        String password = textGetter.getText().toString().replaceAll("\\s+$", "");
        textGetter = (EditText) findViewById(R.id.folderEdit);
        String folder = textGetter.getText().toString().replaceAll("\\s+$", "");

        if (address.isEmpty() || user.isEmpty() || password.isEmpty()) {

            Toast.makeText(this, "No server found. Add / Select a server", Toast.LENGTH_LONG).show();
        } else {
            try {
                if (folder.isEmpty()) {
                    folder = "";
                }
                Server server = new Server(name, address, user, password, folder);
                uploadToFtpServer(server);

            } catch (Exception e) {
                Toast.makeText(this, "ERROR: Couldn't upload to server", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    public void saveServer(View view) {
        // the serialized server is used both as file name and as file content
        Server serverToSave = new Server();
        textGetter = (EditText) findViewById(R.id.nameEdit);
        serverToSave.setName(textGetter.getText().toString().replaceAll("\\s+$", ""));
        textGetter = (EditText) findViewById(R.id.serverEdit);
        serverToSave.setAddress(textGetter.getText().toString().replaceAll("\\s+$", ""));
        textGetter = (EditText) findViewById(R.id.userEdit);
        serverToSave.setUser(textGetter.getText().toString().replaceAll("\\s+$", ""));
        textGetter = (EditText) findViewById(R.id.passwordEdit);
        serverToSave.setPassword(textGetter.getText().toString().replaceAll("\\s+$", ""));
        textGetter = (EditText) findViewById(R.id.folderEdit);
        serverToSave.setFolder(textGetter.getText().toString().replaceAll("\\s+$", ""));
        // A file name holds no "/": the JSON escape \u002f stands for it and reads back as "/"
        saveReturn = serializeToJson(serverToSave).replace("/", "\\u002f");
        try {
            FileOutputStream fos = openFileOutput(saveReturn, Context.MODE_PRIVATE);
            fos.write(saveReturn.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fillSpinner();
    }

    // loads the saved server whose file name starts with the given name field into the input fields
    public void loadServer(String fileName) {
        Server serverToLoad = null;
        String[] FileList = getApplicationContext().fileList();
        int i;
        for (i = 0; i < FileList.length; i++) {
            if (FileList[i].startsWith("{\"name\":\"" + fileName + "\",")) {
                placeholder = FileList[i];
                serverToLoad = deserializeFromJson(placeholder);
                textGetter = (EditText) findViewById(R.id.nameEdit);
                textGetter.setText(serverToLoad.getName());
                textGetter = (EditText) findViewById(R.id.serverEdit);
                textGetter.setText(serverToLoad.getAddress());
                textGetter = (EditText) findViewById(R.id.userEdit);
                textGetter.setText(serverToLoad.getUser());
                textGetter = (EditText) findViewById(R.id.passwordEdit);
                textGetter.setText(serverToLoad.getPassword());
                textGetter = (EditText) findViewById(R.id.folderEdit);
                textGetter.setText(serverToLoad.getFolder());
            }
        }
    }

    private String serializeToJson(Server serverToSave) {
        Gson gson = new Gson();
        String j = gson.toJson(serverToSave);
        return j;
    }

    private Server deserializeFromJson(String jsonString) {
        Gson gson = new Gson();
        Server loadedServer = gson.fromJson(jsonString, Server.class);
        return loadedServer;
    }

    public void deleteSelectedServer(View view) {
        Object selectedItem = serverSpinner.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        String serverToDelete = selectedItem.toString();
        String[] FileList = getApplicationContext().fileList();
        int i;
        for (i = 0; i < FileList.length; i++) {
            if (FileList[i].startsWith("{\"name\":\"" + serverToDelete + "\",")) {
                File file = new File(getFilesDir() + "/" + FileList[i]);
                file.delete();
            }
        fillSpinner();
        }
    }

    private void fillSpinner() {
        String[] FileList = getApplicationContext().fileList();
        int i;
        String[] res;

        List<String> list = new ArrayList<String>();
        for (i = 0; i < FileList.length; i++) {
            if (FileList[i].contains("\"name\":")) {
                res = FileList[i].split("\"name\":\"");
                String[] fixedName = res[1].split("\",\"");
                list.add(fixedName[0]);
            }
        }
        ArrayAdapter<String> filenameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        serverSpinner.setAdapter(filenameAdapter);
    }

    public void ftpBackToLocal(View view) {
        finish();
    }

    private void uploadToFtpServer(final Server server) {
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.VISIBLE);
        AsyncTask<Server, Void, Boolean> uploadTask = new AsyncTask<Server, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Server... servers) {
                // use Apache FTPClient to connect with upload functionality
                FTPClient con = new FTPClient();
                try {
                    // boolean to return
                    boolean result = false;

                    // connection via server address
                    con.connect(servers[0].getAddress());

                    // login with Server parameter
                    if (con.login(servers[0].getUser(), servers[0].getPassword())) {
                        // passive mode on the client side
                        con.enterLocalPassiveMode();
                        // binary mode to upload
                        con.setFileType(FTP.BINARY_FILE_TYPE);
                        // path of the given/selected file
                        String data = MainActivity.AUDIO_FILE_PATH + "/" + fileName;
                        // open stream to file
                        FileInputStream in = new FileInputStream(new File(data));
                        try {
                            // becomes true when file was stored successfully
                            result = con.storeFile(servers[0].getFolder() + "/" + fileName, in);
                        } finally {
                            // close stream to file
                            in.close();
                        }
                        if (result) Log.v("upload result", "succeeded");
                        con.logout();
                        con.disconnect();
                        return result;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "FTP Client connection Error", e);
                } finally {
                    // closes the connection after a rejected login or a failed step too
                    try {
                        con.disconnect();
                    } catch (IOException e) {
                        Log.e(TAG, "FTP Client disconnect Error", e);
                    }
                }
                return false;
            }

            protected void onPostExecute(Boolean result) {
                setProgressbarInvisible();
                if (result) {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putSerializable("data", "File:'" + fileName + "' uploaded successfully");
                    msg.setData(b);
                    handler.sendMessage(msg);
                    markFileAsSend(fileName);
                } else {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putSerializable("data", "ERROR: Couldn't upload to server");
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        };
        //Run the Task and uploading with our Server parameter.
        uploadTask.execute(server);
    }

    public void setProgressbarInvisible() {
        mProgress.setVisibility(View.INVISIBLE);
    }

    private void markFileAsSend(String fileName) {
        File file = new File(getFilesDir(), getString((R.string.send_info)));
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            writer.append(fileName + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
