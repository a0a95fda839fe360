/*
 * Builds an ffmpeg command line that drops the video stream and encodes the audio as MP3 or AAC,
 * starts it from the binary in the app's private "users" folder, and blocks until it ends. Merged
 * stdout and stderr are read line by line and passed to the callback, followed by the exit code. A
 * failed start is reported only through processNotStartedCheck(false), and no other callback
 * follows it. The started Process is stored in the static process field, which all instances
 * share, so each call replaces the one stored before.
 */
package com.caldanor.ffmpeg.videotomp3;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ffmpeg binary that the converter copies from its assets to getDir("users", Context.MODE_PRIVATE).
 */
public class FfmpegController {
    /** The running ffmpeg; the progress screen's cancel button destroys it. */
    public static Process process;
    private final File ffmpegBin;

    public FfmpegController(Context context) {
        // Same path that FFmpeg in ffmpegnew uses, so both runners execute one copied binary.
        ffmpegBin = new File(context.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1");
    }

    /**
     * Writes the audio of in to out: MP3 (libmp3lame) at a CBR bitrate or a VBR quality, or AAC
     * when bitrateType is null. Each output line goes to shellOut, the exit code to
     * processComplete.
     */
    public void extractAudio(File in, File out, String bitrateType, String bitrateValue,
                             ShellUtils.ShellCallback callback) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(ffmpegBin.getAbsolutePath());
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(in.getAbsolutePath());
        cmd.add("-vn");
        cmd.add("-c:a");
        // With AAC, bitrateValue is ignored and ffmpeg uses its default bitrate.
        if (bitrateType == null) {
            cmd.add("aac");
        } else {
            cmd.add("libmp3lame");
            // Only the exact, case-sensitive string "CBR" selects a constant bitrate. For example,
            // "CBR" with "192k" adds -b:a 192k. Any other non-null type selects the VBR quality
            // scale, so "VBR" with "2" adds -q:a 2.
            cmd.add(bitrateType.equals("CBR") ? "-b:a" : "-q:a");
            cmd.add(bitrateValue);
        }
        // The output path must come last, because ffmpeg applies the options before it to this
        // output. The -y added earlier lets ffmpeg overwrite an existing file instead of stopping
        // to ask.
        cmd.add(out.getAbsolutePath());

        // This runs on every call, before start, so that the copied binary carries the execute bit
        // ProcessBuilder needs.
        ffmpegBin.setExecutable(true);
        try {
            // redirectErrorStream merges stderr, where ffmpeg writes its log and progress, into
            // the single stream read below. One reader therefore drains both, and neither pipe can
            // fill up and stall the process.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            callback.processNotStartedCheck(false);
            return;
        }
        callback.processNotStartedCheck(true);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // readLine returns null only once ffmpeg closes its output, normally when it exits, so the
        // waitFor below returns almost at once.
        while ((line = reader.readLine()) != null) {
            callback.shellOut(line);
        }
        // If waitFor is interrupted, it throws InterruptedException to the caller and
        // processComplete is never called.
        callback.processComplete(process.waitFor());
    }
}
