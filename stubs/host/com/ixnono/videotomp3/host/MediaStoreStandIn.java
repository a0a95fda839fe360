/*
 * Stand-in for the device's media store (authority "media"), which Robolectric lacks: answers the
 * app's MediaStore video queries from the video files under external storage, and makes a video's
 * thumbnail from its first frame with the machine's ffmpeg. Tests register it.
 */
package com.ixnono.videotomp3.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mkv", "avi", "3gp", "webm", "mov");
    private static final String[] COLUMNS = {"_id", "_data", "bucket_display_name", "_display_name", "title",
            "_size", "duration", "datetaken"};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The video files under external storage in path order; a video's _id is its place + 1. */
    static List<File> videos() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        found.sort(null);
        return found;
    }

    private static void collect(File folder, List<File> found) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                collect(file, found);
            } else if (VIDEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                found.add(file);
            }
        }
    }

    /** Serves .../video/media (all, one "_data = ?", or the item .../video/media/<id>); other tables are empty. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // sortOrder is ignored, and any selection other than "_data = ?" keeps every video,
        // whereas the real media provider applies both the selection and the sort order.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        if (!path.get(2).equals("media")) {
            return cursor;
        }
        List<File> videos = videos();
        for (int i = 0; i < videos.size(); i++) {
            File video = videos.get(i);
            boolean wanted = path.size() > 3 ? Long.parseLong(path.get(3)) == i + 1
                    : !"_data = ?".equals(selection) || selectionArgs[0].equals(video.getAbsolutePath());
            if (wanted) {
                String[] columns = cursor.getColumnNames();
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = value(columns[c], video, i + 1);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static Object value(String column, File video, long id) {
        String name = video.getName();
        switch (column) {
            case "_id": return id;
            case "_data": return video.getAbsolutePath();
            case "bucket_display_name": return video.getParentFile().getName();
            case "_display_name": return name;
            case "title": return name.substring(0, name.lastIndexOf('.'));
            case "_size": return video.length();
            case "duration": return duration(video);
            case "datetaken": return video.lastModified();
            default: return null;
        }
    }

    private static Long duration(File video) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", video.getAbsolutePath()).start();
            String seconds = new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
            probe.waitFor();
            return seconds == null ? null : Math.round(Double.parseDouble(seconds) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return null;
        }
    }

    /** The thumbnail that MediaStore's getThumbnail asks the item uri for: the video's first frame as PNG. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        File video = videos().get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        try {
            File frame = File.createTempFile("thumb", ".png");
            int exit = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-v", "error", "-i", video.getAbsolutePath(),
                    "-frames:v", "1", "-vf", "scale=160:-2", frame.getAbsolutePath()).inheritIO().start().waitFor();
            if (exit != 0 || frame.length() == 0) {
                throw new FileNotFoundException("no frame in " + video);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(frame, ParcelFileDescriptor.MODE_READ_ONLY),
                    0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException | InterruptedException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        // One fixed type for every uri, whereas the real provider reports each item's own MIME
        // type, such as video/mp4.
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, whereas the real media store inserts the row and returns
        // its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports zero rows, whereas the real provider deletes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, like delete here.
        return 0;
    }
}
