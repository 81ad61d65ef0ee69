/*
 * Backs the bonus 1 widget's list, which ProviderBonus1Widget points here, by passing each adapter
 * intent, with its widget ids, to a new WidgetListFactory.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class ServiceBonus1Widget extends RemoteViewsService {
    @Override
    @SuppressLint("NewApi")
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new WidgetListFactory(getApplicationContext(), intent));
    }
}
