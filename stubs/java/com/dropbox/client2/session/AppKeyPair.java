/*
 * Stand-in for AppKeyPair of the old Dropbox SDK (com.dropbox.client2.session), which no Maven
 * registry serves. The app's key and secret.
 */
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {

    public AppKeyPair(String key, String secret) {
        super(key, secret);
    }
}
