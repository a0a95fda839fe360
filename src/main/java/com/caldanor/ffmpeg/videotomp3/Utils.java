/*
 * Wraps the platform media scanner so that new files show up in media apps.
 */
package com.caldanor.ffmpeg.videotomp3;

import android.content.Context;
import android.media.MediaScannerConnection;

public class Utils {

    /** Asks the media scanner to index the given files or folders. */
    public static void scanMedia(Context context, String[] paths, String[] mimeTypes) {
        // Because the listener is null, the caller is never told when the scan ends.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }
}
