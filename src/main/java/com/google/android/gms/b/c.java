/*
 * Producer side of a g task. a() completes it with a null result, then flushes queued listeners
 * outside the lock. a(Exception) fails it. c() throws if the task is already complete.
 */
package com.google.android.gms.b;

public final class c<TResult> {
    public final g<TResult> a = new g<>();

    public final void a() {
        g<TResult> task = this.a;
        synchronized (task.a) {
            task.c();
            task.c = true;
            task.d_3 = null;
        }
        task.b.a(task);
    }

    public final boolean a(Exception exception) {
        return this.a.a(exception);
    }
}
