/*
 * Pairs a string key with an FFmpeg task, as one entry of the cancel list that
 * `NotificationCancelReceiver` searches by key.
 */
package com.caldanor.utils;

import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;

public class FFmpegDataProvider {

    String key;
    FFmpegExecuteAsyncTask task;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public FFmpegExecuteAsyncTask getTask() {
        return task;
    }

    public void setTask(FFmpegExecuteAsyncTask task) {
        this.task = task;
    }

}
