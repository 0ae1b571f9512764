/*
 * Stand-in for AppIndex of Google Play services (com.google.android.gms.appindexing), which no
 * Maven registry serves here. Only the API constant that the app adds to its GoogleApiClient.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    private AppIndex() {
    }
}
