/*
 * Stand-in for GoogleApiClient of Google Play services (com.google.android.gms.common.api), which
 * no Maven registry serves here. Only the builder calls that the app makes; the client is never
 * connected and does nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
