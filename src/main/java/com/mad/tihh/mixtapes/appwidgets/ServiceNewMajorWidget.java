/*
 * Supplies collection widget views by returning a new NewMajorViewsFactory on the application
 * context for each request, ignoring the incoming intent.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class ServiceNewMajorWidget extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NewMajorViewsFactory(this.getApplicationContext());
    }
    
}
