/*
 * Test fixtures shared by the suites. video() runs a host ffmpeg binary to write a real clip under
 * Robolectric's external storage, registers MediaStoreStandIn for the media authority and clears
 * FileProvider's root cache. share() wraps that video's media-store uri in a SEND intent. list(),
 * row() and text() read what a screen shows, and waitFor() pumps the main looper until background
 * work lands. A file must be written by video() before a media-store query or shared uri can reach
 * it.
 */
package com.ixnono.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnono.videotomp3.host.MediaStoreStandIn;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests set up as a device would have it: videos on its storage, its media store, a user's waiting. */
public class Device {

    /** A video of the given length under external storage, with the media store in place. */
    public static File video(String path, int seconds, String... audioCodec) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), path);
        // Parent folders are made first so ffmpeg can write into a nested path.
        video.getParentFile().mkdirs();
        // The two inputs are a 64x48 test pattern at 2 frames per second and a 440 Hz tone, each
        // lasting the given seconds. -shortest ends the output with the shorter stream. The audio
        // codec is aac unless the caller passes one, as the cancel test does with flac.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x48:rate=2",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=48000:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", audioCodec.length > 0 ? audioCodec[0] : "aac", "-shortest", video.getAbsolutePath());
        // The provider is registered after the file exists, so its queries can see the new video.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        storage();
        return video;
    }

    /** A video, shared to the app as a gallery shares it: its media store uri. */
    public static Intent share(String path, int seconds, String... audioCodec) throws Exception {
        video(path, seconds, audioCodec);
        // The uri always names media id 1, whatever path was given; the tests here call share()
        // for their first video.
        return new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/1"));
    }

    /** Each test has its own external storage; FileProvider keeps the roots it saw first. */
    public static void storage() throws Exception {
        // Reads FileProvider's private static sCache by reflection; clearing it makes the next uri
        // lookup rebuild roots from the current test's storage path.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs ffmpeg quietly, with -nostdin so it never reads the test's input and -v error so it
     * prints only errors to the console through inheritIO. A non-zero exit fails the test.
     */
    public static void ffmpeg(String... args) throws Exception {
        // Four slots hold the fixed prefix ahead of the caller's arguments.
        String[] cmd = new String[args.length + 4];
        System.arraycopy(new String[]{"ffmpeg", "-nostdin", "-v", "error"}, 0, cmd, 0, 4);
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** The list once its adapter is set, laid out as on a screen. */
    public static ListView list(Activity activity, int id) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    public static View row(ListView list, int position) {
        // Measuring and laying out at 480x1600 makes the list create child views; getChildAt
        // indexes visible children, so a row past that height comes back null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, as the app's threads and tasks finish. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polling gives up after 60 seconds and fails the test.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each round runs pending main-looper work, then sleeps 20 ms so worker threads can
            // progress before the next check.
            Thread.sleep(20);
        }
    }
}
