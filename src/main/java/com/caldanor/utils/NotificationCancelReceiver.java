/*
 * Handles the cancel action sent from a conversion notification. It reads the notification id,
 * output path and file name from the extras. It then sets the global cancel flag and cancels at
 * most one matching task from the application's cancel list. Finally it dismisses the notification
 * with that id and deletes the output file.
 */
package com.caldanor.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caldanor.ffmpegnew.FFmpeg;
import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class NotificationCancelReceiver extends BroadcastReceiver {

    public HashMap<String, FFmpegExecuteAsyncTask> ffmpegMap;
    public NotificationManager notificationManager;
    AppUtils app;
    public FFmpeg ffmpeg;
    public List<FFmpegDataProvider> cancelList;
    public FFmpegExecuteAsyncTask task;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so is a broadcast without extras.
        if (AppUtils.CANCEL_ACTION.equals(intent.getAction())) {
            app = (AppUtils) context.getApplicationContext();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Falls back to 0 when the extra is missing.
                int id = extras.getInt("notification_id");
                String outputpath = extras.getString("outputpath");
                String fileName = extras.getString("fileName");
                System.out.println("Notification : " + id);
                System.out.println("Notification : " + fileName);
                if (app != null) {
                    AppUtils.USER_CANCEL_TASK = true;
                    cancelList = app.getCancelList();
                    if (cancelList != null) {
                        // cancel the first running task whose key contains the notification id
                        for (int i = 0; i < cancelList.size(); i++) {
                            String key = cancelList.get(i).getKey();
                            System.out.println("Notification : cancelList key - " + key);
                            System.out.println("Notification : bundle key - " + fileName);
                            // This is a substring match, so id 1 also matches a key containing
                            // "12". The first entry in list order wins, and the `break` stops
                            // after it even if its task is null.
                            if (key.contains(String.valueOf(id))) {
                                task = cancelList.get(i).getTask();
                                if (task != null) {
                                    System.out.println(fileName + "Canceled Task");
                                    // Passing true lets the task's thread be interrupted if it is
                                    // already running.
                                    task.cancel(true);

                                } else {
                                    System.out.println("Notification : cancel task null");
                                }
                                break;
                            }
                        }
                    }
                    notificationManager = app.getNotificationManager();
                    if (notificationManager != null) {
                        // Uses the same id that was used to find the task.
                        notificationManager.cancel(id);
                    }
                    // remove the partly written output file
                    File file = new File(outputpath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

            }
        }
    }
}
