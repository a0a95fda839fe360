/*
 * Hosts the settings as a PrefActivity fragment filling the whole content area.
 */
package com.ixnono.videotomp3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.caldanor.utils.PrefActivity;

/**
 * The settings screen: shows the PrefActivity fragment.
 */
public class SetPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation. After a recreation, the fragment manager restores the
        // fragment already added, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PrefActivity())
                    .commit();
        }
    }
}
