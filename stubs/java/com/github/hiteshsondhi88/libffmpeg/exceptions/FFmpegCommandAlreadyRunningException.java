/*
 * Stand-in for FFmpegCommandAlreadyRunningException of the FFmpeg Android library
 * (com.github.hiteshsondhi88.libffmpeg), which no Maven registry serves. Thrown by the stand-in
 * FFmpeg.execute while another command runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
