/*
 * Supplies the My Library stack widget's items through a MyLibraryWidgetFactory, passing along the
 * incoming intent with its widget id extra.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.RemoteViewsService;

@SuppressLint("NewApi")
public class StackWidgetServiceMyLibrary extends RemoteViewsService {

    @SuppressLint("NewApi")
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MyLibraryWidgetFactory(this.getApplicationContext(), intent);
    }
    
}
