/*
 * Robolectric tests of the ffmpegnew runner using the real binary copied from assets. The first
 * test covers refusal of a missing binary and of a second command while one runs. The second
 * covers completion of a command whose output is larger than a pipe holds. The third covers the
 * cancel broadcast, which must cancel the task, kill the process, delete the partial output and
 * remove its notification.
 */
package com.caldanor.ffmpegnew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.caldanor.ffmpegnew.exceptions.FFmpegCommandAlreadyRunningException;
import com.caldanor.ffmpegnew.exceptions.FFmpegNotSupportedException;
import com.caldanor.utils.AppUtils;
import com.caldanor.utils.FFmpegDataProvider;
import com.ixnono.videotomp3.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationCancelTest {

    /**
     * Copies the asset to the exact path FFmpeg checks. Files.copy throws if the target already
     * exists, so each test calls this at most once.
     */
    private static File binary(AppUtils app) throws Exception {
        File binary = new File(app.getDir("users", Context.MODE_PRIVATE), "ffmpeg_arm1");
        try (InputStream asset = app.getAssets().open("ffmpeg_arm1")) {
            Files.copy(asset, binary.toPath());
        }
        binary.setExecutable(true);
        return binary;
    }

    /**
     * A handler for tests that only care about exceptions, not output.
     */
    private static final ResponseHandler IGNORED = new ResponseHandler() {
        public void onStart() {
        }

        public void onFinish(String response) {
        }
    };

    @Test
    public void ffmpegRefusesAMissingBinaryAndASecondCommand() throws Exception {
        AppUtils app = (AppUtils) RuntimeEnvironment.getApplication();
        FFmpeg ffmpeg = new FFmpeg(app);
        // Feeds a 600-second generated sine to the null muxer, so the command is still busy when
        // the next execute comes.
        String[] wait = {"-f", "lavfi", "-i", "sine=duration=600", "-f", "null", "-"};
        // Runs before the binary is copied, so the existence check fails.
        assertThrows(FFmpegNotSupportedException.class, () -> ffmpeg.execute(wait, IGNORED));
        binary(app);
        FFmpegExecuteAsyncTask running = ffmpeg.execute(wait, IGNORED);
        assertThrows(FFmpegCommandAlreadyRunningException.class, () -> ffmpeg.execute(wait, IGNORED));
        // Cancelling frees the slot at once, so the -version command below must start without an
        // exception.
        running.cancel(true);
        ffmpeg.execute(new String[]{"-version"}, IGNORED);
    }

    @Test
    public void aCommandWithMoreOutputThanAPipeHoldsFinishes() throws Exception {
        AppUtils app = (AppUtils) RuntimeEnvironment.getApplication();
        binary(app);
        // A one-element array, so the anonymous handler can write a result the test reads.
        String[] output = {null};
        // The full help text is larger than a pipe buffer, so the command ends only if its output
        // is drained while it runs.
        new FFmpeg(app).execute(new String[]{"-h", "full"}, new ResponseHandler() {
            public void onStart() {
            }

            public void onFinish(String response) {
                output[0] = response;
            }
        });
        Device.waitFor(() -> output[0] != null);
        // "AVOptions" appears in the full help text, which shows that the whole output was
        // delivered.
        assertTrue(output[0].contains("AVOptions"));
    }

    @Test
    public void theCancelBroadcastStopsTheTaskAndDeletesItsOutput() throws Exception {
        AppUtils app = (AppUtils) RuntimeEnvironment.getApplication();
        binary(app);
        File output = new File(Environment.getExternalStorageDirectory(), "long.mp3");
        // Encodes a one-hour sine to MP3, so the encode is still running when the broadcast
        // arrives.
        String[] args = {"-y", "-f", "lavfi", "-i", "sine=duration=3600", "-c:a", "libmp3lame", output.getPath()};
        boolean[] finished = {false};
        FFmpegExecuteAsyncTask task = new FFmpeg(app).execute(args, new ResponseHandler() {
            public void onStart() {
            }

            public void onFinish(String response) {
                finished[0] = true;
            }
        });
        FFmpegDataProvider running = new FFmpegDataProvider();
        // The key combines the notification id 7 and the file name long.mp3, which the broadcast
        // below also carries.
        running.setKey("7 long.mp3");
        running.setTask(task);
        app.setCancelList(Collections.singletonList(running));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.setNotificationManager(notifications);
        notifications.notify(7, new Notification());
        // Waiting until ffmpeg has created the file means the cancel meets a running encode and a
        // file to delete.
        Device.waitFor(output::exists);

        app.sendBroadcast(new Intent(AppUtils.CANCEL_ACTION).putExtra("notification_id", 7)
                .putExtra("outputpath", output.getPath()).putExtra("fileName", "long.mp3"));
        // Polls the system process table until no command line mentions the output path, which
        // shows the ffmpeg process is gone.
        Device.waitFor(() -> ProcessHandle.allProcesses().noneMatch(
                p -> p.info().commandLine().orElse("").contains(output.getPath())));

        assertTrue(task.isCancelled());
        // A cancelled AsyncTask skips onPostExecute, so onFinish must not have run.
        assertFalse(finished[0]);
        assertFalse(output.exists());
        // The notification posted under id 7 must have been removed.
        assertNull(shadowOf(notifications).getNotification(7));
    }
}
