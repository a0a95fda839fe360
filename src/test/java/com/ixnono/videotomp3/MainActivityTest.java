/*
 * Checks MainActivity's navigation and its exit rating popup. The videos button starts Videos, and
 * the menu entries start Songs_list and SetPreferenceActivity. Back shows a rating dialog: a low
 * rating finishes the app and sets the "locked" default preference so later exits skip the popup,
 * while a high rating opens the store page and finishes as well.
 */
package com.ixnono.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.RatingBar;

import com.caldanor.musicclass.Songs_list;
import com.caldanor.videoclass.Videos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonOpensTheVideoAlbums() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.videos).performClick();
        assertEquals(Videos.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheRatePopupUntilItIsAnswered() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first back press shows the popup instead of finishing.
        activity.onBackPressed();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(activity.isFinishing());

        // a low rating closes the app and locks the popup away
        ((RatingBar) popup.findViewById(R.id.ratingBar1)).setRating(2);
        // setRating fires the bar's change listener directly, so no tap on the dialog is needed.
        assertTrue(activity.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("locked", false));

        // A new instance reads the locked flag: back finishes at once, and the latest dialog is
        // still the first popup, so none was shown.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHighRatingOpensTheStorePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar1)).setRating(5);
        // A top rating starts the store intent and also finishes the activity.
        assertEquals("market://details?id=com.ixnono.videotomp3",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensTheConvertedFilesAndTheSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // clickMenuItem calls the options-item handler with that item id, the same path a menu tap
        // takes.
        shadowOf(activity).clickMenuItem(R.id.action_file);
        assertEquals(Songs_list.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SetPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
