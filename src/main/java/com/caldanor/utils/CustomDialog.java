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
    AlertDialog dialogsa;

    public CustomDialog(Activity context) {
        this.context = context;

    }

    public Dialog showRatePopup() {
        View rate_view = View.inflate(context, R.layout.rating_view, null);
        final RatingBar barvale = (RatingBar) rate_view
                .findViewById(R.id.ratingBar1);
        final RelativeLayout notInlay = (RelativeLayout) rate_view.findViewById(R.id.notInlay);
        Typeface fonte = Typeface.createFromAsset(context.getAssets(), "santosh.ttf");
        Typeface fontetitle = Typeface.createFromAsset(context.getAssets(), "santoshlight.ttf");
        TextView header = (TextView) rate_view
                .findViewById(R.id.header);
        TextView message = (TextView) rate_view
                .findViewById(R.id.message);
        TextView notInterested = (TextView) rate_view
                .findViewById(R.id.notInterested);
        TextView maybelater = (TextView) rate_view
                .findViewById(R.id.maybelater);
        header.setTypeface(fontetitle);
        message.setTypeface(fonte);
        notInterested.setTypeface(fontetitle);
        maybelater.setTypeface(fontetitle);
        RelativeLayout maybelay = (RelativeLayout) rate_view.findViewById(R.id.maybelay);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rate_view);
        builder.setCancelable(true);

        barvale.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                int value = Math.round(rating);
                System.out.println("this is barvale :" + value);
                SharedPreferences sharedPreferencess = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferencess.edit();
                editor.putBoolean("locked", true);
                editor.commit();
                // four stars or more send the user to the store page
                if (value >= 4) {
                    dialogsa.cancel();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="+ context.getPackageName()));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Please Install Playstore", Toast.LENGTH_LONG).show();
                    }
                    context.finish();
                } else {
                    dialogsa.cancel();
                    context.finish();
                }
            }
        });
        barvale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        notInlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferencess = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferencess.edit();
                editor.putBoolean("locked", true);
                editor.commit();
                dialogsa.cancel();
                context.finish();
            }
        });
        maybelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogsa.cancel();
                context.finish();
            }
        });


        dialogsa = builder.create();
        dialogsa.show();
        return dialogsa;
    }
}
