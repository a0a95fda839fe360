/*
 * Holds one album and is filled through setters. The lists are stored by reference, as given.
 * Nothing here checks that the lists have equal lengths, so whoever fills them must keep them in
 * step. Videoss takes its row count from the path list and reads the name, duration, size and
 * bitmap lists at the same position.
 */
package com.caldanor.videoclass;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One album (a folder of videos): its name, cover and parallel lists, index i of each being the
 * same video.
 */
public class VideoAlbumClass {
    /**
     * Shown by Videoss as the toolbar title.
     */
    private String albumName;
    /**
     * Set here, but this class has no getter for it.
     */
    private Bitmap bitMap;
    /**
     * All of these hold display text or paths, one entry per video. The duration and size strings
     * are shown as they are in each row.
     */
    private ArrayList<String> videopathList, video_name_list, video_name_only_list, video_size_list, video_dur_list;
    private ArrayList<Bitmap> video_bitmap_list;
    /**
     * Integer per-video values, kept at the same indexes as the string lists.
     */
    private ArrayList<Integer> video_id_list, video_duration1_list;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setBitMap(Bitmap bitMap) {
        this.bitMap = bitMap;
    }

    /**
     * The size of this list is the video count that Videoss's adapter reports.
     */
    public ArrayList<String> getVideopathList() {
        return videopathList;
    }

    public void setVideopathList(ArrayList<String> videopathList) {
        this.videopathList = videopathList;
    }

    /**
     * Entries may be null, and Videoss then skips setting the row's image.
     */
    public ArrayList<Bitmap> getVideo_bitmap_list() {
        return video_bitmap_list;
    }

    public void setVideo_bitmap_list(ArrayList<Bitmap> video_bitmap_list) {
        this.video_bitmap_list = video_bitmap_list;
    }

    public ArrayList<String> getVideo_name_list() {
        return video_name_list;
    }

    public void setVideo_name_list(ArrayList<String> video_name_list) {
        this.video_name_list = video_name_list;
    }

    public ArrayList<String> getVideo_size_list() {
        return video_size_list;
    }

    public void setVideo_size_list(ArrayList<String> video_size_list) {
        this.video_size_list = video_size_list;
    }

    public ArrayList<String> getVideo_dur_list() {
        return video_dur_list;
    }

    public void setVideo_dur_list(ArrayList<String> video_dur_list) {
        this.video_dur_list = video_dur_list;
    }

    public ArrayList<String> getVideo_name_only_list() {
        return video_name_only_list;
    }

    public void setVideo_name_only_list(ArrayList<String> video_name_only_list) {
        this.video_name_only_list = video_name_only_list;
    }

    public ArrayList<Integer> getVideo_id_list() {
        return video_id_list;
    }

    public void setVideo_id_list(ArrayList<Integer> video_id_list) {
        this.video_id_list = video_id_list;
    }

    public ArrayList<Integer> getVideo_duration1_list() {
        return video_duration1_list;
    }

    public void setVideo_duration1_list(ArrayList<Integer> video_duration1_list) {
        this.video_duration1_list = video_duration1_list;
    }
}
