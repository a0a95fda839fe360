/*
 * Refuses to run when the ffmpeg binary is missing or when the last command started is still
 * pending. Otherwise it puts the binary's path in front of the arguments and starts an
 * FFmpegExecuteAsyncTask for them. The field task holds that last command and is the only state
 * kept between calls.
 */
package com.caldanor.ffmpegnew;

import android.content.Context;
import android.os.AsyncTask;

import com.caldanor.ffmpegnew.exceptions.FFmpegCommandAlreadyRunningException;
import com.caldanor.ffmpegnew.exceptions.FFmpegNotSupportedException;

import java.io.File;

/**
 * Runs the app's ffmpeg binary (getDir("users", Context.MODE_PRIVATE)/ffmpeg_arm1), one command at a time.
 */
public class FFmpeg {
    private final File ffmpegBin;
    private FFmpegExecuteAsyncTask task;

    public FFmpeg(Context context) {
        ffmpegBin = new File(context.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1");
    }

    FFmpegExecuteAsyncTask execute(String[] args, ResponseHandler handler)
            throws FFmpegNotSupportedException, FFmpegCommandAlreadyRunningException {
        if (!ffmpegBin.exists()) {
            throw new FFmpegNotSupportedException("no ffmpeg binary at " + ffmpegBin);
        }
        // A task counts as busy until it finishes or is cancelled. A cancelled task frees the slot
        // at once, even before its process has ended. A null task means nothing has been started
        // yet.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && !task.isCancelled()) {
            throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is already running");
        }
        // cmd is args shifted right by one slot, so {"-version"} becomes {binary path,
        // "-version"}.
        String[] cmd = new String[args.length + 1];
        cmd[0] = ffmpegBin.getAbsolutePath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        task = new FFmpegExecuteAsyncTask(cmd, handler);
        // The task is returned so that the caller can cancel it later.
        task.execute();
        return task;
    }
}
