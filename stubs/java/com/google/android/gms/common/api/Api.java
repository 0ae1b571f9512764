/*
 * Stand-in for Api of Google Play services (com.google.android.gms.common.api), which no Maven
 * registry serves here. Only the type of AppIndex.API and of GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
