/*
 * Adapts a weakly held context to the ActionBarDrawerToggle constructor and passes the drawer, the
 * toolbar and both description resources through unchanged.
 */
package com.mad.tihh.mixtapes;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;

/**
 * The toolbar's drawer toggle, built from the activity the reference holds.
 */
public class DrawerToggle extends ActionBarDrawerToggle {
    public DrawerToggle(WeakReference<Context> context, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // The referent must be an Activity still reachable here: any other Context throws
        // ClassCastException, and a cleared reference hands null to the super constructor.
        super((Activity) context.get(), drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
