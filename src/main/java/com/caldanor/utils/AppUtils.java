/*
 * Application subclass that holds state shared across the app's components. It stores the FFmpeg
 * instance, the notification manager, a map of running FFmpeg tasks and a cancel list of key and
 * task pairs. `NotificationCancelReceiver` reads the cancel list and the notification manager
 * through the application context, and it sets `USER_CANCEL_TASK` when the user cancels.
 * `albumList` is created in `onCreate`.
 */
package com.caldanor.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.caldanor.ffmpegnew.FFmpeg;
import com.caldanor.ffmpegnew.FFmpegExecuteAsyncTask;
import com.caldanor.videoclass.VideoAlbumClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtils extends Application {

    /**
     * Static and process-wide; `NotificationCancelReceiver` sets it to true when a cancel
     * broadcast arrives.
     */
    public static boolean USER_CANCEL_TASK = false;

    public HashMap<String, FFmpegExecuteAsyncTask> ffmpegMap;
    public NotificationManager notificationManager;
    public FFmpeg ffmpeg;
    public static final String CANCEL_ACTION = "CANCEL_ACTION";
    public List<FFmpegDataProvider> cancelList;
    /**
     * Static, so `getVideoAlblist` returns null until `onCreate` has run.
     */
    static ArrayList<VideoAlbumClass> albumList;

    public List<FFmpegDataProvider> getCancelList() {
        return cancelList;
    }

    public void setCancelList(List<FFmpegDataProvider> cancelList) {
        // A null argument throws NullPointerException here, before the field is assigned.
        System.out.println("Notification : " + "cancelList size aapcontext : " + cancelList.size());
        this.cancelList = cancelList;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any class of a secondary dex file is loaded
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        albumList = new ArrayList<>();
    }


    public static ArrayList<VideoAlbumClass> getVideoAlblist() {
        return albumList;
    }

    public void setFFmpegInstance(FFmpeg ffmpeg) {
        this.ffmpeg = ffmpeg;
    }
    public FFmpeg getFFmpegInstance() {
        return ffmpeg;
    }


    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public void setFfmpegMap(HashMap<String, FFmpegExecuteAsyncTask> ffmpegMap) {
        // A null map throws NullPointerException at this log line, and the stored map is left
        // unchanged.
        System.out.println("Notification : " + "ffmpegMap size aapcontext : " + ffmpegMap.size());
        this.ffmpegMap = ffmpegMap;
    }

    public HashMap<String, FFmpegExecuteAsyncTask> getFfmpegMap() {
        return ffmpegMap;
    }
}
