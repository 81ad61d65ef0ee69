/*
 * Handle from bind that unbind uses to find its map entry.
 */
package com.mad.tihh.mixtapes.services;

import android.content.ContextWrapper;

public final class ServiceBinding {

    public ContextWrapper wrapper;

    public ServiceBinding(ContextWrapper cw) {
        this.wrapper = cw;
    }

}
