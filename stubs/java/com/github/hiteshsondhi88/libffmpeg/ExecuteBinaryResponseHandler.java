/*
 * Stand-in for ExecuteBinaryResponseHandler of the FFmpeg Android library
 * (com.github.hiteshsondhi88.libffmpeg), which no Maven registry serves. The callbacks that the
 * app overrides, each doing nothing here; the stand-in FFmpeg posts them to the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
