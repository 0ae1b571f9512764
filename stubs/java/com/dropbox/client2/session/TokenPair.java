/*
 * Stand-in for TokenPair of the old Dropbox SDK (com.dropbox.client2.session), which no Maven
 * registry serves. A key and a secret.
 */
package com.dropbox.client2.session;

public class TokenPair {

    public final String key;
    public final String secret;

    public TokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
