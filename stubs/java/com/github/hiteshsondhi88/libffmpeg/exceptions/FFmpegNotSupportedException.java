/*
 * Stand-in for FFmpegNotSupportedException of the FFmpeg Android library
 * (com.github.hiteshsondhi88.libffmpeg), which no Maven registry serves. Declared by the stand-in
 * FFmpeg.loadBinary, which never throws it.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
