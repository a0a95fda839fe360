/*
 * Holds the callback interface through which FfmpegController reports whether ffmpeg started, each
 * output line, and the exit code.
 */
package com.caldanor.ffmpeg.videotomp3;

public class ShellUtils {

    /** What a running ffmpeg reports. */
    public interface ShellCallback {
        void shellOut(String line);

        void processComplete(int exitValue);

        void processNotStartedCheck(boolean started);
    }
}
