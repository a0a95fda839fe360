/*
 * Holds one converted file's name and preformatted size text, both fixed at construction. The
 * cover bitmap is the only mutable field, so it can be filled in or replaced after the entry
 * exists.
 */
package com.caldanor.musicclass;

import android.graphics.Bitmap;

/**
 * One converted file of Songs_list: its name, size text and embedded cover.
 */
public class AudioDetail {
    private final String file_name;
    private final String size;
    private Bitmap thumb;

    public AudioDetail(String fileName, String size, Bitmap thumb) {
        this.file_name = fileName;
        this.size = size;
        this.thumb = thumb;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getSize() {
        return size;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
