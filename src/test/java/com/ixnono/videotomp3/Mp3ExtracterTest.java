/*
 * Runs Mp3Extracter end to end on clips made by Device.share, with a real host ffmpeg converting
 * and mp3agic or ffprobe inspecting the output. Tests cover ID3 tags and cover art, bitrate
 * presets, free output names, the aac path, cancelling a running ffmpeg, size formatting, files
 * past 2 GB, unreadable shares, refused formats and the thumbnail's view intent. Conversion runs
 * off the main thread, so tests poll through Device.waitFor with isComplete, which compares the
 * status text to the complet string.
 */
package com.ixnono.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldanor.ffmpeg.videotomp3.FfmpegController;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mp3ExtracterTest {

    private Mp3Extracter share(String path, int seconds) throws Exception {
        return Robolectric.buildActivity(Mp3Extracter.class, Device.share(path, seconds)).setup().get();
    }

    private static void typeTag(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void convertsToMp3WithTheTypedTagsAndTheCover() throws Exception {
        final Mp3Extracter activity = share("Movies/my.clip.mp4", 2);
        assertEquals("Format : mp4", ((TextView) activity.findViewById(R.id.tip)).getText().toString());

        activity.findViewById(R.id.meta_data).performClick();
        // The tag dialog is the latest dialog after tapping meta_data, and its positive button
        // keeps the typed tags for the conversion.
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        typeTag(tags, R.id.id3_et_artist, "The Artist");
        typeTag(tags, R.id.id3_et_title, "The Title");
        typeTag(tags, R.id.id3_et_album, "The Album");
        typeTag(tags, R.id.id3_et_genre, "Chiptune");
        typeTag(tags, R.id.id3_et_year, "2001");
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((Spinner) activity.findViewById(R.id.spin)).setSelection(3); // 128 kbps CBR
        activity.findViewById(R.id.conversion).performClick();
        // The output name keeps only the part before the first dot: "my.clip.mp4" becomes
        // Vid2Mp3/my.mp3, and the toast says "Converted: my".
        final File mp3 = new File(Environment.getExternalStorageDirectory(), "Vid2Mp3/my.mp3");
        // Waiting on the title too makes sure the tags are written into the file, not just the
        // audio.
        Device.waitFor(() -> isComplete(activity) && new Mp3File(mp3).getId3v2Tag().getTitle() != null);

        assertEquals(activity.getString(R.string.complet), ((TextView) activity.findViewById(R.id.textt2)).getText());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.tex1)).getText().toString());
        assertEquals("Converted: my", ShadowToast.getTextOfLatestToast());
        Mp3File file = new Mp3File(mp3);
        // Spinner entry 3 must give a constant 128 kbps, so the file reports no VBR.
        assertEquals(128, file.getBitrate());
        assertEquals(false, file.isVbr());
        ID3v2 tag = file.getId3v2Tag();
        assertEquals("The Artist", tag.getArtist());
        assertEquals("The Title", tag.getTitle());
        assertEquals("The Album", tag.getAlbum());
        assertEquals("Chiptune", tag.getGenreDescription());
        assertEquals("2001", tag.getYear());
        assertNotNull(tag.getAlbumImage());
    }

    @Test
    public void vbrAndAacTakeTheirOwnEncodersAndFreeNames() throws Exception {
        Mp3Extracter activity = share("Movies/clip.mp4", 2);
        File folder = new File(Environment.getExternalStorageDirectory(), "Vid2Mp3");
        folder.mkdirs();
        // An existing clip.mp3 forces the converter to pick the next free name, clip-1.mp3.
        new File(folder, "clip.mp3").createNewFile();

        ((Spinner) activity.findViewById(R.id.spin)).setSelection(4); // VBR V0
        activity.findViewById(R.id.conversion).performClick();
        File vbr = new File(folder, "clip-1.mp3");
        Device.waitFor(() -> isComplete(activity));
        assertTrue(new Mp3File(vbr).isVbr());

        // Back leaves the finished state, so the form's controls are used again for the aac run.
        activity.onBackPressed();
        activity.findViewById(R.id.aaclay).performClick();
        activity.findViewById(R.id.meta_data).performClick();
        // Tags apply only to mp3 output, so meta_data in aac mode just shows the not_aac toast.
        assertEquals(activity.getString(R.string.not_aac), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.conversion).performClick();
        Device.waitFor(() -> isComplete(activity));
        // ffprobe prints the codec of each stream in clip.aac, one per line, and csv=p=0 leaves
        // just the name.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", new File(folder, "clip.aac").getAbsolutePath()).start();
        assertEquals("aac", new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine());
    }

    private static boolean isComplete(Mp3Extracter activity) {
        TextView status = (TextView) activity.findViewById(R.id.textt2);
        // The status view can be absent from the current layout, which counts as not complete.
        return status != null && status.getText().toString().equals(activity.getString(R.string.complet));
    }

    @Test
    public void cancelStopsTheRunningFfmpeg() throws Exception {
        // A 30-minute mkv with flac audio gives a conversion long enough to cancel mid-run.
        Intent share = Device.share("Movies/long.mkv", 1800, "flac");
        Mp3Extracter activity = Robolectric.buildActivity(Mp3Extracter.class, share).setup().get();
        // Clearing the static process first makes the wait below see only the one this click
        // starts.
        FfmpegController.process = null;
        activity.findViewById(R.id.conversion).performClick();
        Device.waitFor(() -> FfmpegController.process != null && FfmpegController.process.isAlive());

        // the percent comes from ffmpeg's "Duration:" and "time=" lines, truncated
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        Device.waitFor(() -> bar.getProgress() > 0);
        assertEquals(1800, bar.getMax());
        // The bar's max is the duration in seconds and the text is progress×100/1800 in integer
        // division, so 45 seconds shows 2%.
        assertEquals(bar.getProgress() * 100 / 1800 + "%", ((TextView) activity.findViewById(R.id.tex1)).getText().toString());

        // can_rel must stop ffmpeg within 10 seconds and bring the conversion button back in its
        // place.
        activity.findViewById(R.id.can_rel).performClick();
        assertTrue(FfmpegController.process.waitFor(10, TimeUnit.SECONDS));
        assertNotNull(activity.findViewById(R.id.conversion));
        assertNull(activity.findViewById(R.id.can_rel));
    }

    @Test
    public void fileSizesStepUpOnlyAboveEachUnit() {
        // A unit is used only once the size exceeds it: exactly 1024 stays in Bytes, 1536 gives
        // 1.50 KB, 5×1024×1024 gives 5.00 MB.
        assertEquals("1024.00 Bytes", Mp3Extracter.formatFileSize(1024));
        assertEquals("1.50 KB", Mp3Extracter.formatFileSize(1536));
        assertEquals("5.00 MB", Mp3Extracter.formatFileSize(5 * 1024 * 1024));
    }

    @Test
    public void aSharedVideoOverTwoGigabytesCanBeConverted() throws Exception {
        Intent share = Device.share("Movies/long.mp4", 1);
        try (RandomAccessFile video = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "Movies/long.mp4"), "rw")) {
            // 3L << 30 is 3×2^30 bytes, past the int range, shown as 3.00 GB; growing the file
            // leaves its mp4 header in place.
            video.setLength(3L << 30);
        }
        Mp3Extracter activity = Robolectric.buildActivity(Mp3Extracter.class, share).setup().get();
        assertEquals("Size : 3.00 GB", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals("Format : mp4", ((TextView) activity.findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void aShareWhoseMediaRowCannotBeReadClosesTheScreen() throws Exception {
        File video = Device.video("Movies/clip.mp4", 1);
        // A FileProvider uri has no media-store row, so the converter cannot read the share and
        // finishes.
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.ixnono.videotomp3.provider", video);
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, shared);
        assertTrue(Robolectric.buildActivity(Mp3Extracter.class, share).setup().get().isFinishing());
    }

    @Test
    public void anAviIsRefused() throws Exception {
        Mp3Extracter activity = share("Movies/old.avi", 1);
        // An avi is refused with the not_compatible_video toast, and the form stays in place.
        activity.findViewById(R.id.conversion).performClick();
        assertEquals(activity.getString(R.string.not_compatible_video), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.conversion));
    }

    @Test
    public void tappingTheThumbnailViewsTheVideo() throws Exception {
        Mp3Extracter activity = share("Movies/clip.mp4", 1);
        activity.findViewById(R.id.imageView1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The view intent carries the app's FileProvider uri under its external root, not the
        // media-store uri from the share.
        assertEquals(Uri.parse("content://com.ixnono.videotomp3.provider/external/Movies/clip.mp4"), view.getData());
    }
}
