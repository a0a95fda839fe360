/*
 * Checked exception that carries only a message string and declares no state of its own.
 */
package com.caldanor.ffmpegnew.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
