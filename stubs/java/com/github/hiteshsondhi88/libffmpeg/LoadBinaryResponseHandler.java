/*
 * Stand-in for LoadBinaryResponseHandler of the FFmpeg Android library
 * (com.github.hiteshsondhi88.libffmpeg), which no Maven registry serves. Only the callback that
 * the app overrides; the stand-in FFmpeg posts it to the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}
