/*
 * A mutable record of five text fields for one video, all null until set. Size, duration and
 * extension are kept as display strings rather than numbers, so callers format them before
 * storing.
 */
package com.caldanor.videoclass;

/**
 * One video of VideoList's folder.
 */
public class VideoListDataProvider {
    private String videoName, videoPath, videoSize, videoDuration, videoExtension;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoExtension() {
        return videoExtension;
    }

    public void setVideoExtension(String videoExtension) {
        this.videoExtension = videoExtension;
    }
}
