package com.caldanor.videoclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnono.videotomp3.Device;
import com.ixnono.videotomp3.Mp3Extracter;
import com.ixnono.videotomp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTest {

    private static ListView loadedList(Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        Device.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void albumsThenAnAlbumsVideosThenTheConverter() throws Exception {
        Device.video("Camera/trip.mp4", 1);
        Device.video("Movies/a.mp4", 1);
        Device.video("Movies/my.clip.mp4", 2);
        Videos videos = Robolectric.setupActivity(Videos.class);
        ShadowActivity screen = shadowOf(videos);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        videos.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ListView albums = loadedList(videos);
        assertEquals(2, albums.getCount());
        View movies = albums.getChildAt(1);
        assertEquals("Movies", text(movies, R.id.textView1));
        assertEquals("2 videos", text(movies, R.id.textView2));
        assertNotNull(((ImageView) movies.findViewById(R.id.imageView1)).getDrawable());

        albums.performItemClick(movies, 1, 0);
        Videoss album = Robolectric.buildActivity(Videoss.class, screen.getNextStartedActivity()).setup().get();
        ListView rows = loadedList(album);
        View clip = rows.getChildAt(1);
        assertEquals("my.clip.mp4", text(clip, R.id.textView1));
        assertEquals("0:02", text(clip, R.id.textView2));
        assertTrue(text(clip, R.id.textView3).matches("\\d+KB \\| mp4"));
        assertNotNull(((ImageView) clip.findViewById(R.id.imageView1)).getDrawable());

        rows.performItemClick(clip, 1, 0);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("pos1", -1));
        assertEquals(1, open.getIntExtra("position", -1));
        Mp3Extracter converter = Robolectric.buildActivity(Mp3Extracter.class, open).setup().get();
        assertEquals("Format : mp4", text(converter.getWindow().getDecorView(), R.id.tip));
        assertEquals("Size : " + text(clip, R.id.textView3),
                text(converter.getWindow().getDecorView(), R.id.textView5));
    }

    @Test
    public void aSharedVideoOpensTheConverter() throws Exception {
        Device.video("Download/shared.mp4", 1);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(share, 0).get(0).activityInfo.name;
        assertEquals(Mp3Extracter.class.getName(), target);
        Mp3Extracter converter = Robolectric.buildActivity(Mp3Extracter.class, share).setup().get();
        assertEquals("Format : mp4", text(converter.getWindow().getDecorView(), R.id.tip));
        assertNotNull(((ImageView) converter.findViewById(R.id.imageView1)).getDrawable());
    }

    @Test
    public void videoListPicksAVideoOfAFolder() throws Exception {
        File older = Device.video("Clips/older.mp4", 1);
        File newer = Device.video("Clips/newer.mp4", 2);
        older.setLastModified(1_000_000_000_000L);
        new File(older.getParentFile(), "notes.txt").createNewFile();
        Intent pick = new Intent().putExtra("FOLDER_PATH", older.getParent());
        VideoList activity = Robolectric.buildActivity(VideoList.class, pick).setup().get();
        ListView list = loadedList(activity);
        assertEquals(2, list.getCount());
        assertEquals("newer.mp4", text(list.getChildAt(0), R.id.textView1));
        assertEquals("Duration: 0:02", text(list.getChildAt(0), R.id.textView2));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(older.getAbsolutePath(), result.getStringExtra("SELECTED_VIDEO_PATH"));
        assertEquals("older.mp4", result.getStringExtra("VIDEO_NAME"));
        assertEquals("mp4", result.getStringExtra("VIDEO_EXTENSION"));

        VideoList again = Robolectric.buildActivity(VideoList.class, pick).setup().get();
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
