package com.mad.tihh.mixtapes.services;

/**
 * A piece of work that can be called off.
 */
public abstract class CancellableTask {
    public abstract void cancel();
}
