/*
 * Builds and shows a rating dialog over an Activity and returns it. Every choice cancels the
 * dialog and finishes the Activity. Choosing a rating or "not interested" also stores `locked` =
 * true in the default shared preferences, while "maybe later" does not. A rating of four or more
 * first opens the app's store page. The `dialog` field is assigned after the listeners are set,
 * but they can only fire once the dialog is shown, so it is never null inside them.
 */
package com.caldanor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnono.videotomp3.R;

public class CustomDialog {
    Activity context;
    AlertDialog dialog;

    public CustomDialog(Activity context) {
        this.context = context;

    }

    public Dialog showRatePopup() {
        View rate_view = View.inflate(context, R.layout.rating_view, null);
        final RatingBar rateBar = (RatingBar) rate_view
                .findViewById(R.id.ratingBar1);
        final RelativeLayout notInlay = (RelativeLayout) rate_view.findViewById(R.id.notInlay);
        // The fonts are read from assets on every call; a missing asset file makes
        // `createFromAsset` throw.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "santosh.ttf");
        Typeface titleFont = Typeface.createFromAsset(context.getAssets(), "santoshlight.ttf");
        TextView header = (TextView) rate_view
                .findViewById(R.id.header);
        TextView message = (TextView) rate_view
                .findViewById(R.id.message);
        TextView notInterested = (TextView) rate_view
                .findViewById(R.id.notInterested);
        TextView maybelater = (TextView) rate_view
                .findViewById(R.id.maybelater);
        header.setTypeface(titleFont);
        message.setTypeface(font);
        notInterested.setTypeface(titleFont);
        maybelater.setTypeface(titleFont);
        RelativeLayout maybelay = (RelativeLayout) rate_view.findViewById(R.id.maybelay);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rate_view);
        // With cancelable set to true, back or an outside touch closes the dialog without
        // finishing the Activity or writing the preference.
        builder.setCancelable(true);

        rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // `Math.round` rounds halves up, so 3.5 becomes 4 and goes to the store, while 3.4
                // becomes 3 and only closes.
                int value = Math.round(rating);
                System.out.println("this is barvale :" + value);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("locked", true);
                // `commit` writes synchronously, so the flag is saved before the Activity
                // finishes.
                editor.commit();
                // four stars or more send the user to the store page
                if (value >= 4) {
                    dialog.cancel();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="+ context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Please Install Playstore", Toast.LENGTH_LONG).show();
                    }
                    context.finish();
                } else {
                    dialog.cancel();
                    context.finish();
                }
            }
        });
        rateBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        notInlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the same `locked` flag as a rating does.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("locked", true);
                editor.commit();
                dialog.cancel();
                context.finish();
            }
        });
        // Only closes the dialog and the Activity, so the `locked` flag stays unset.
        maybelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                context.finish();
            }
        });


        dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
