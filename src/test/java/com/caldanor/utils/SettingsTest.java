/*
 * Drives the preference screen of SetPreferenceActivity, tapping entries by list position and
 * checking what each choice leaves behind. Picking a language stores it and relaunches a
 * translated home screen. The rate entry opens the store, or shows a toast when no app handles it.
 * The path entry opens list_filemanag, and the folder it returns shows in the summary and in
 * Songs_list. Each test gets a fresh activity from the field initialisers, and every tap drains
 * the main looper so dialogs, intents and writes exist before asserting.
 */
package com.caldanor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.caldanor.musicclass.Songs_list;
import com.ixnono.videotomp3.Device;
import com.ixnono.videotomp3.MainActivity;
import com.ixnono.videotomp3.R;
import com.ixnono.videotomp3.SetPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * setupActivity creates, starts and resumes the activity, so the fragment below is already
     * attached under android.R.id.content when it is looked up.
     */
    private final SetPreferenceActivity settings = Robolectric.setupActivity(SetPreferenceActivity.class);
    private final PreferenceFragment fragment =
            (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

    /** Taps the setting at that place of the screen. */
    private void tap(int position) {
        // The position is a row index on the preference screen, so 0, 1 and 2 reach language, rate
        // and path only while the screen keeps that order.
        fragment.getPreferenceScreen().onItemClick(null, null, position, 0);
        // Idling runs the posted work a tap triggers, such as showing a dialog or starting an
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageComesBackOnTheHomeScreenInThatLanguage() {
        tap(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // Row 1 of the language dialog must store "fr"; idling lets the choice be saved and the
        // relaunch be queued.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fr", settings.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", null));
        Intent next;
        // The choice can start more than one activity, so intents are skipped until
        // MainActivity's; if none matches, getNextStartedActivity yields null and the loop throws.
        do {
            next = shadowOf(settings).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(MainActivity.class.getName()));
        // The home screen is built from the exact intent the settings screen sent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Vidéo en MP3", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Albums vidéo", Device.text(home.getWindow().getDecorView(), R.id.videos));
    }

    @Test
    public void rateOpensTheStorePageOrSaysThereIsNoStore() {
        tap(1);
        // The first tap succeeds, so the store intent is simply recorded as started.
        assertEquals("market://details?id=com.ixnono.videotomp3", shadowOf(settings).getNextStartedActivity().getDataString());

        // From here, starting an activity nothing handles throws ActivityNotFoundException, and
        // the second tap must turn that into the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(1);
        assertEquals("Please Install Playstore", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outputFolderIsChosenFromTheFolders() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Music/Out").mkdirs();
        new File(storage, "Movies").mkdirs();
        // Before any choice, the summary shows the Vid2Mp3 folder under external storage.
        assertEquals(storage.getPath() + "/Vid2Mp3", fragment.findPreference("path").getSummary());

        tap(2);
        // The request intent is reused twice: to build the chooser and to deliver its answer back
        // with the matching request.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        list_filemanag chooser = Robolectric.buildActivity(list_filemanag.class, request.intent).setup().get();
        ListView folders = (ListView) chooser.findViewById(R.id.folder_list);
        assertEquals("Music", folders.getItemAtPosition(1));
        // Clicking Music descends into it, where Out becomes row 0.
        folders.performItemClick(null, 1, 0);
        assertEquals("Out", folders.getItemAtPosition(0));
        folders.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.choose_folder).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // receiveResult feeds the chooser's result intent into the settings activity as the answer
        // to the original request.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        File chosen = new File(storage, "Music/Out");
        assertEquals(chosen.getPath(), fragment.findPreference("path").getSummary());
        // FileProvider's cached roots are cleared so Songs_list resolves paths against this test's
        // storage.
        Device.storage();
        Songs_list songs = Robolectric.setupActivity(Songs_list.class);
        assertEquals(chosen.getPath(), Device.text(songs.getWindow().getDecorView(), R.id.pathname));
    }
}
