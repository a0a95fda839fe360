/*
 * The launcher screen. A button opens the video albums, and the menu opens the settings or the
 * converted files. The back key finishes the activity only once the "locked" preference is set.
 * Until then it shows the rate popup instead, and the screen stays open.
 */
package com.ixnono.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.caldanor.musicclass.Songs_list;
import com.caldanor.utils.CustomDialog;
import com.caldanor.utils.Utilsone;
import com.caldanor.videoclass.Videos;

/**
 * The launcher screen: opens the video albums, and from its menu the settings and the converted
 * files.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout is inflated in the chosen language.
        Utilsone.langInit(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        findViewById(R.id.videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Videos.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items fall through to super, which leaves them unhandled.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SetPreferenceActivity.class));
                break;
            case R.id.action_file:
                startActivity(new Intent(this, Songs_list.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // the rate popup is offered until the user has rated or declined it ("locked")
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("locked", false)) {
            // The activity is not finished here, so whether it closes is left to the popup.
            new CustomDialog(this).showRatePopup();
        } else {
            finish();
        }
    }
}
