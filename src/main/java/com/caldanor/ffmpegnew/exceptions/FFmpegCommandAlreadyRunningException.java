/*
 * Checked exception that carries only a message string and declares no state of its own.
 */
package com.caldanor.ffmpegnew.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
