/*
 * Stand-in for ProgressListener of the old Dropbox SDK (com.dropbox.client2), which no Maven
 * registry serves. Only the parameter type of the stand-in DropboxAPI.putFile; the app passes
 * null.
 */
package com.dropbox.client2;

public abstract class ProgressListener {
}
