package com.mad.tihh.mixtapes.common;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens opened over the app (DetailsActivity, FullScreenImageActivity): the action
 * bar gets an up button, which the screens handle as back, and subclasses may set their own
 * opening transition.
 */
public class BaseActivity2 extends AppCompatActivity {

    protected void applyTransition() {
    }

    protected void setUpActivity() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
