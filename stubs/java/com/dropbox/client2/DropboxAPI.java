/*
 * Stand-in for DropboxAPI of the old Dropbox SDK (com.dropbox.client2), which no Maven registry
 * serves. Written from the app's calls only, not from the SDK. There is no Dropbox service:
 * putFile stores the bytes under the given path inside a local folder, named by the system
 * property "dropbox.standin.dir" (default: "dropbox-standin" in java.io.tmpdir).
 */
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T> {

    public static final String STANDIN_DIR_PROPERTY = "dropbox.standin.dir";

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Writes up to length bytes of the stream to the given path below the stand-in folder,
     * creating folders and replacing an existing file. parentRev and listener are not used.
     */
    public void putFile(String path, InputStream is, long length, String parentRev,
                        ProgressListener listener) throws IOException {
        String dir = System.getProperty(STANDIN_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath());
        File target = new File(dir, path);
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            long left = length;
            int read;
            while (left > 0 && (read = is.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            out.close();
        }
    }
}
