/*
 * Stand-in for AndroidAuthSession of the old Dropbox SDK (com.dropbox.client2.android), which no
 * Maven registry serves. Written from the app's calls only, not from the SDK. There is no
 * Dropbox service: a sign-in succeeds at once with a token pair made on this machine.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;

import java.util.UUID;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private TokenPair authenticatedPair;
    private TokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        authenticatedPair = new TokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
    }

    public boolean authenticationSuccessful() {
        return authenticatedPair != null;
    }

    /**
     * Makes the pair of the finished sign-in the access token pair.
     *
     * @throws IllegalStateException when no sign-in has succeeded
     */
    public void finishAuthentication() throws IllegalStateException {
        if (authenticatedPair == null) {
            throw new IllegalStateException("No authentication to finish");
        }
        accessTokenPair = authenticatedPair;
    }

    /** The access token pair, null until finishAuthentication. */
    public TokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
