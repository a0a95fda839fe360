/*
 * Runs one prepared command line through ShellCommand on a background thread and reports to the
 * ResponseHandler. onStart runs before the command and onFinish after it, both on the main thread.
 */
package com.caldanor.ffmpegnew;

import android.os.AsyncTask;

/**
 * Runs one ffmpeg command off the main thread; cancel(true) interrupts the wait and ends the
 * process.
 */
public class FFmpegExecuteAsyncTask extends AsyncTask<Void, Void, CommandResult> {
    private final String[] cmd;
    private final ResponseHandler handler;

    FFmpegExecuteAsyncTask(String[] cmd, ResponseHandler handler) {
        this.cmd = cmd;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        handler.onStart();
    }

    @Override
    protected CommandResult doInBackground(Void... params) {
        return new ShellCommand().runWaitFor(cmd);
    }

    @Override
    protected void onPostExecute(CommandResult result) {
        // After cancel, AsyncTask calls onCancelled instead of this method, so a cancelled command
        // never reaches onFinish.
        handler.onFinish(result.output);
    }
}
