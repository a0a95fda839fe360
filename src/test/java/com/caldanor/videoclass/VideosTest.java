/*
 * Exercises video browsing on real clips written by Device.video. Videos groups media-store rows
 * into albums, Videoss lists one album's clips, and tapping a clip opens Mp3Extracter with
 * position extras. Other tests cover a null bucket name, a recreation during loading, a shared
 * video routed to the converter by the manifest, and VideoList picking a file by folder path and
 * returning it as a result. Native graphics mode lets thumbnails decode into real drawables, which
 * the tests check.
 */
package com.caldanor.videoclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnono.videotomp3.Device;
import com.ixnono.videotomp3.Mp3Extracter;
import com.ixnono.videotomp3.R;
import com.ixnono.videotomp3.host.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    @Test
    public void albumsThenAnAlbumsVideosThenTheConverter() throws Exception {
        // Camera gets one clip and Movies two, so the album list should hold two rows with Movies
        // second.
        Device.video("Camera/trip.mp4", 1);
        Device.video("Movies/a.mp4", 1);
        Device.video("Movies/my.clip.mp4", 2);
        Videos videos = Robolectric.setupActivity(Videos.class);
        ShadowActivity screen = shadowOf(videos);
        // The first launch asks for read storage. The test grants it and replays the callback with
        // request code 1, after which the albums load.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        videos.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Albums load off the main thread, so Device.list waits until the adapter is set.
        ListView albums = Device.list(videos, R.id.listView1);
        assertEquals(2, albums.getCount());
        View movies = Device.row(albums, 1);
        assertEquals("Movies", Device.text(movies, R.id.textView1));
        // The count text comes from grouping Movies' two files under one album.
        assertEquals("2 videos", Device.text(movies, R.id.textView2));
        assertNotNull(((ImageView) movies.findViewById(R.id.imageView1)).getDrawable());

        albums.performItemClick(movies, 1, 0);
        // The album screen is built from the intent Videos started, so it shows whichever album
        // the click chose.
        Videoss album = Robolectric.buildActivity(Videoss.class, screen.getNextStartedActivity()).setup().get();
        ListView rows = Device.list(album, R.id.listView1);
        View clip = Device.row(rows, 1);
        // Row 1 is the two-second clip: its name keeps the inner dot, and its duration shows as
        // minutes and zero-padded seconds, 0:02.
        assertEquals("my.clip.mp4", Device.text(clip, R.id.textView1));
        assertEquals("0:02", Device.text(clip, R.id.textView2));
        // The third line is a whole number of KB, a bar, then the extension.
        assertTrue(Device.text(clip, R.id.textView3).matches("\\d+KB \\| mp4"));
        assertNotNull(((ImageView) clip.findViewById(R.id.imageView1)).getDrawable());

        rows.performItemClick(clip, 1, 0);
        Intent open = shadowOf(album).getNextStartedActivity();
        // Both extras carry the tapped row index, 1.
        assertEquals(1, open.getIntExtra("pos1", -1));
        assertEquals(1, open.getIntExtra("position", -1));
        Mp3Extracter converter = Robolectric.buildActivity(Mp3Extracter.class, open).setup().get();
        assertEquals("Format : mp4", Device.text(converter.getWindow().getDecorView(), R.id.tip));
        // The converter's size line must repeat exactly the size text the album row showed.
        assertEquals("Size : " + Device.text(clip, R.id.textView3),
                Device.text(converter.getWindow().getDecorView(), R.id.textView5));
    }

    /** A media store that gives its videos no bucket name, for which the album list has a placeholder. */
    public static class NoBucketNames extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every column passes through untouched except bucket_display_name, which reads as
            // null, so album grouping meets its null branch.
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                @Override
                public String getString(int column) {
                    return getColumnName(column).equals("bucket_display_name") ? null : super.getString(column);
                }
            };
        }
    }

    @Test
    public void videosWithNoBucketNameShareOneAlbum() throws Exception {
        Device.video("Movies/a.mp4", 1);
        Device.video("Movies/b.mp4", 1);
        // NoBucketNames is registered for the media authority after Device.video has registered
        // its own provider, and the test expects the grouping to read from NoBucketNames.
        Robolectric.setupContentProvider(NoBucketNames.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View album = Device.row(Device.list(Robolectric.setupActivity(Videos.class), R.id.listView1), 0);
        // Both unnamed videos fall under the single placeholder album "XYZ", counted together as
        // 2.
        assertEquals("XYZ", Device.text(album, R.id.textView1));
        assertEquals("2 videos", Device.text(album, R.id.textView2));
    }

    @Test
    public void turningTheScreenWhileAlbumsLoadListsEachVideoOnce() throws Exception {
        Device.video("Movies/a.mp4", 1);
        Device.video("Movies/b.mp4", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate() replaces the activity while the first album load may still be running, and
        // the list must still count each of the two files once, in one album.
        ActivityController<Videos> screen = Robolectric.buildActivity(Videos.class).setup();
        screen.recreate();
        ListView albums = Device.list(screen.get(), R.id.listView1);
        assertEquals(1, albums.getCount());
        assertEquals("2 videos", Device.text(Device.row(albums, 0), R.id.textView2));
    }

    @Test
    public void aSharedVideoOpensTheConverter() throws Exception {
        // Device.share builds a SEND intent carrying the media-store uri, and the package manager
        // must resolve it to Mp3Extracter through the manifest's filter.
        Intent share = Device.share("Download/shared.mp4", 1);
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(share, 0).get(0).activityInfo.name;
        assertEquals(Mp3Extracter.class.getName(), target);
        Mp3Extracter converter = Robolectric.buildActivity(Mp3Extracter.class, share).setup().get();
        assertEquals("Format : mp4", Device.text(converter.getWindow().getDecorView(), R.id.tip));
        assertNotNull(((ImageView) converter.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void videoListPicksAVideoOfAFolder() throws Exception {
        File older = Device.video("Clips/older.mp4", 1);
        File newer = Device.video("Clips/newer.mp4", 2);
        // Older's modification time is pinned to a fixed value, so the expected order (newer in
        // row 0) does not depend on how fast the two files were written.
        older.setLastModified(1_000_000_000_000L);
        // A non-video file in the same folder must be left out, keeping the count at 2.
        new File(older.getParentFile(), "notes.txt").createNewFile();
        Intent pick = new Intent().putExtra("FOLDER_PATH", older.getParent());
        VideoList activity = Robolectric.buildActivity(VideoList.class, pick).setup().get();
        ListView list = Device.list(activity, R.id.listView1);
        assertEquals(2, list.getCount());
        assertEquals("newer.mp4", Device.text(Device.row(list, 0), R.id.textView1));
        assertEquals("Duration: 0:02", Device.text(Device.row(list, 0), R.id.textView2));

        // Tapping row 1, the older clip, must finish with RESULT_OK and return its full path, name
        // and extension.
        list.performItemClick(Device.row(list, 1), 1, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(older.getAbsolutePath(), result.getStringExtra("SELECTED_VIDEO_PATH"));
        assertEquals("older.mp4", result.getStringExtra("VIDEO_NAME"));
        assertEquals("mp4", result.getStringExtra("VIDEO_EXTENSION"));

        // A second instance left with back reports RESULT_CANCELED and sends no pick.
        VideoList again = Robolectric.buildActivity(VideoList.class, pick).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
