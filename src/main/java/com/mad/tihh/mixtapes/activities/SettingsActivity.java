package com.mad.tihh.mixtapes.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen, started by class from the player screens: it shows SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
