/*
 * Applies the stored language choice to a context's resources, and restarts an activity so that
 * its views are rebuilt with the new strings.
 */
package com.caldanor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the "language" value of prefs "pref", where "Default" keeps the device's.
 */
public class Utilsone {

    public static void langInit(Context context) {
        String lang = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("language", "Default");
        // For "Default", or when nothing is stored, the configuration stays as the device set it.
        if (!lang.equals("Default")) {
            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();
            // new Locale(lang) treats lang as a language code only, with no country.
            conf.locale = new Locale(lang);
            // This changes the Resources shared by the context, so only views inflated afterwards
            // pick up the locale. For that reason callers run langInit before setContentView.
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }

    /** Starts the activity again, so that it shows the language now in force. */
    public static void reload(Activity activity) {
        Intent intent = activity.getIntent();
        // Finishing and then starting the same intent replaces this activity with a fresh instance
        // that receives the same extras.
        activity.finish();
        activity.startActivity(intent);
    }
}
