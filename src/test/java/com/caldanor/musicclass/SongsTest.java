/*
 * Robolectric tests of the converted-files screen over real MP3 and AAC files created with ffmpeg
 * in the Vid2Mp3 folder. Last-modified times set the row order, newest first. Row actions are
 * chosen by their place in the row dialog: 0 plays, 1 renames, 2 deletes, 3 edits ID3 tags, 4
 * fetches art from last.fm and 5 picks art from the gallery. Cover pictures load asynchronously,
 * so tests wait for them or hold them with HeldRetriever to test deletion in the middle of a load.
 */
package com.caldanor.musicclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnono.videotomp3.Device;
import com.ixnono.videotomp3.R;
import com.ixnono.videotomp3.host.LastFmStandIn;
import com.ixnono.videotomp3.host.Mp3Retriever;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Mp3Retriever.class)
public class SongsTest {
    /**
     * The folder Songs_list lists, under external storage.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Vid2Mp3");

    /**
     * Creates a one-second sine MP3 tagged with artist and album. A cover, if given, is embedded
     * with mp3agic. Finally the file's time is set, which decides its row.
     */
    private File song(String name, String artist, String album, byte[] cover, long modified) throws Exception {
        folder.mkdirs();
        File song = new File(folder, name);
        Device.ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-metadata", "artist=" + artist,
                "-metadata", "album=" + album, song.getAbsolutePath());
        if (cover != null) {
            Mp3File mp3 = new Mp3File(song);
            mp3.getId3v2Tag().setAlbumImage(cover, "image/png");
            // Mp3File cannot save over the file it read, so the tagged copy goes to a .tmp file
            // and is renamed over the original.
            mp3.save(song + ".tmp");
            new File(song + ".tmp").renameTo(song);
        }
        song.setLastModified(modified);
        return song;
    }

    /**
     * Builds a 32x32 image filled with one colour, so any pixel read back equals that colour.
     */
    private static byte[] png(int colour) {
        Bitmap image = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the centre pixel of the shown bitmap. This requires the image view to hold a
     * BitmapDrawable.
     */
    private static int centre(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Prepares storage and grants read permission before the activity is created, so its first
     * listing can read the folder.
     */
    private Songs_list open() throws Exception {
        Device.storage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(Songs_list.class);
    }

    /** Taps the row, then the action at that place of its dialog. */
    private static void act(Songs_list songs, int row, int action) {
        ((ListView) songs.findViewById(R.id.songslist)).performItemClick(null, row, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogList)).performItemClick(null, action, 0);
    }

    /**
     * Reads the tag from disk on every call, so assertions see what the app saved.
     */
    private static ID3v2 tag(File song) throws Exception {
        return new Mp3File(song).getId3v2Tag();
    }

    @Test
    public void listsTheConvertedFilesNewestFirst() throws Exception {
        // The folder does not exist yet, so the screen reports that nothing has been extracted.
        open();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_extracted), ShadowToast.getTextOfLatestToast());

        // The old file has time 1e12 ms and the new one 1.1e12 ms. Newest first puts new.mp3 in
        // row 0 and old.mp3 in row 1.
        song("old.mp3", "A", "B", png(Color.RED), 1_000_000_000_000L);
        song("new.mp3", "C", "D", null, 1_100_000_000_000L);
        // A non-audio file in the same folder must be left out, so the count stays at 2.
        new File(folder, "notes.txt").createNewFile();
        Songs_list songs = open();
        ListView list = Device.list(songs, R.id.songslist);
        assertEquals(2, list.getCount());
        assertEquals("new.mp3", Device.text(Device.row(list, 0), R.id.name));
        // The size line reads like "Size | Type: 12KB | mp3": a whole number of kilobytes and the
        // extension.
        assertTrue(Device.text(Device.row(list, 0), R.id.size).matches("Size \\| Type: \\d+KB \\| mp3"));
        // Covers load after the list is shown, so this waits for the red cover embedded in
        // old.mp3.
        Device.waitFor(() -> centre((ImageView) Device.row(list, 1).findViewById(R.id.imageView1)) == Color.RED);
        // new.mp3 has no cover, so its row keeps the placeholder colour given here.
        assertEquals(0xFF7B1FA2, centre((ImageView) Device.row(list, 0).findViewById(R.id.imageView1)));
    }

    /** The retriever of a slow device: each picture waits until the test lets it through. */
    @Implements(MediaMetadataRetriever.class)
    public static class HeldRetriever extends Mp3Retriever {
        /**
         * reading opens once a picture read has started. let keeps that read waiting until the
         * test releases it.
         */
        static CountDownLatch reading;
        static CountDownLatch let;

        @Implementation
        protected byte[] getEmbeddedPicture() {
            reading.countDown();
            try {
                let.await();
            } catch (InterruptedException e) {
                // An interrupted wait is rethrown unchecked, because this method cannot declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
            return super.getEmbeddedPicture();
        }
    }

    @Test
    @Config(shadows = HeldRetriever.class)
    public void aDeleteWhileThePicturesLoadLeavesTheOtherRowsOwnPicture() throws Exception {
        // Fresh latches are set before the activity opens, since the first picture read starts
        // during creation.
        HeldRetriever.reading = new CountDownLatch(1);
        HeldRetriever.let = new CountDownLatch(1);
        // old.mp3 has no cover, and new.mp3, the newer file in row 0, has a red one.
        song("old.mp3", "A", "B", null, 1_000_000_000_000L);
        song("new.mp3", "C", "D", png(Color.RED), 1_100_000_000_000L);
        Songs_list songs = open();
        // Blocks until the loader is inside a picture read, so the delete below happens in the
        // middle of a load.
        HeldRetriever.reading.await();
        // Deletes row 0, new.mp3, and confirms it while its picture read is still held.
        act(songs, 0, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        HeldRetriever.let.countDown();
        // The serial executor runs tasks in order, so this empty task completes only after the
        // loads queued before it on the same executor.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        Device.waitFor(loaded::isDone);

        ListView list = Device.list(songs, R.id.songslist);
        // old.mp3 moves up to row 0. It must keep the placeholder, not the red cover read for the
        // deleted row.
        assertEquals("old.mp3", Device.text(Device.row(list, 0), R.id.name));
        assertEquals(0xFF7B1FA2, centre((ImageView) Device.row(list, 0).findViewById(R.id.imageView1)));
    }

    @Test
    public void playsThroughTheFileProvider() throws Exception {
        // A time of 0 is enough here, since each test creates a single song.
        song("a.mp3", "A", "B", null, 0);
        Songs_list songs = open();
        act(songs, 0, 0);
        Intent play = shadowOf(songs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The file is opened through the app's FileProvider authority, with its path under the
        // "external" root, rather than by a file URI.
        assertEquals(Uri.parse("content://com.ixnono.videotomp3.provider/external/Vid2Mp3/a.mp3"), play.getData());
    }

    @Test
    public void renamesKeepingTheExtension() throws Exception {
        song("a.mp3", "A", "B", null, 0);
        Songs_list songs = open();
        act(songs, 0, 1);
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("a.mp3", rename.getInputEditText().getText().toString());
        // The typed extension is replaced, so "Night drive.txt" becomes "Night drive.mp3".
        rename.getInputEditText().setText("Night drive.txt");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(new File(folder, "Night drive.mp3").exists());
        assertEquals("Night drive.mp3", Device.text(Device.row(Device.list(songs, R.id.songslist), 0), R.id.name));

        act(songs, 0, 1);
        rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the file keeps its name.
        rename.getInputEditText().setText("");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please provide some name.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "Night drive.mp3").exists());
    }

    @Test
    public void deletesAfterTheConfirmation() throws Exception {
        File song = song("a.mp3", "A", "B", null, 0);
        Songs_list songs = open();
        act(songs, 0, 2);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The file is removed from disk and its row from the list.
        assertFalse(song.exists());
        assertEquals(0, Device.list(songs, R.id.songslist).getCount());
    }

    @Test
    public void editsTheId3TagsOfAnMp3Only() throws Exception {
        // b.mp3 with time 2 is newer than a.aac with time 1, so the MP3 is in row 0 and the AAC in
        // row 1.
        File song = song("b.mp3", "Nina Simone", "Pastel Blues", null, 2);
        folder.mkdirs();
        Device.ffmpeg("-f", "lavfi", "-i", "sine=duration=1", new File(folder, "a.aac").getAbsolutePath());
        new File(folder, "a.aac").setLastModified(1);
        Songs_list songs = open();
        act(songs, 0, 3);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText artist = (EditText) tags.findViewById(R.id.id3_et_artist);
        // The dialog opens filled with the tag's current artist.
        assertEquals("Nina Simone", artist.getText().toString());
        artist.setText("Nina");
        ((EditText) tags.findViewById(R.id.id3_et_year)).setText("1965");
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's pending work lets the save finish before the tag is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nina", tag(song).getArtist());
        // The album field was left as it was, so it must keep its old value.
        assertEquals("Pastel Blues", tag(song).getAlbum());
        assertEquals("1965", tag(song).getYear());

        // The AAC row is refused, and the toast names the file's extension.
        act(songs, 1, 3);
        assertEquals(songs.getString(R.string.format_not_supported_ID3) + " aac " + songs.getString(R.string.format),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getsTheAlbumArtFromLastFm() throws Exception {
        // Started before any song exists and stopped in finally, so it never outlives the test.
        LastFmStandIn lastFm = new LastFmStandIn(80);
        try {
            File song = song("b.mp3", "Miles Davis", "Kind of", null, 2);
            // The rows are b.mp3 (time 2) in row 0, a.mp3 (time 1) in row 1, and untagged.mp3
            // (time 0) in row 2.
            song("a.mp3", "Nobody", "Nothing Like It", null, 1);
            song("untagged.mp3", "", "", null, 0);
            Songs_list songs = open();
            act(songs, 0, 4);
            // The search runs in the background, so this waits for the dialog that shows the found
            // cover.
            Device.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ivAlbumart) != null);
            AlertDialog art = (AlertDialog) ShadowDialog.getLatestDialog();
            art.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the save queued by the button finish before the tag is read.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap written = BitmapFactory.decodeByteArray(tag(song).getAlbumImage(), 0, tag(song).getAlbumImage().length);
            // The saved cover's pixel at (150, 150) is compared to LastFmStandIn's cover colour
            // within the given tolerance rather than exactly.
            assertEquals(LastFmStandIn.coverColour(1).getRGB(), written.getPixel(150, 150), 0x030303);

            act(songs, 1, 4);
            // A search with no match ends in the not-found toast, so this waits for it.
            Device.waitFor(() -> songs.getString(R.string.not_found).equals(ShadowToast.getTextOfLatestToast()));

            act(songs, 2, 4);
            // Empty artist and album are refused at once, with no search and no waiting.
            assertEquals(songs.getString(R.string.incom_info), ShadowToast.getTextOfLatestToast());
        } finally {
            lastFm.stop();
        }
    }

    @Test
    public void setsTheAlbumArtFromTheGallery() throws Exception {
        File song = song("a.mp3", "A", "B", null, 0);
        // The picked image lives in the app's cache folder and is handed back as a file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(Color.BLUE));
        }
        Songs_list songs = open();
        act(songs, 0, 5);
        // The gallery is opened for a result with ACTION_PICK, and the result is delivered to the
        // activity directly.
        Intent pick = shadowOf(songs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(songs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked PNG bytes are embedded unchanged in the tag.
        assertArrayEquals(png(Color.BLUE), tag(song).getAlbumImage());
        View row = Device.row(Device.list(songs, R.id.songslist), 0);
        // The row's thumbnail is refreshed with the new blue cover.
        assertEquals(Color.BLUE, centre((ImageView) row.findViewById(R.id.imageView1)));
    }
}
