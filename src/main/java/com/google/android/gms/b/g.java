/*
 * Task state guarded by lock a: c marks completion, e holds a failure and d_3 the result.
 * Completing the task sets these under the lock. It then flushes the listener queue in b outside
 * the lock, so listener dispatch never holds a. Listeners added through a(Executor, listener) are
 * queued first. If the task is already done at that point, the queue is flushed at once.
 */
package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class g<TResult> extends b_2<TResult> {
    public Exception e;
    public final Object a = new Object();
    public final f<TResult> b = new f<>();
    public boolean c;
    TResult d_3;

    g() {
    }

    @Override
    public final boolean a() {
        boolean successful;
        synchronized (this.a) {
            // Successful means complete with no exception, so a failed task reports false.
            successful = this.c && this.e == null;
        }
        return successful;
    }

    public final boolean a(Exception exception) {
        com.google.android.gms.common.internal.d.a(exception, "Exception must not be null");
        synchronized (this.a) {
            // A second completion returns false and leaves the first outcome in place.
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = exception;
        }
        this.b.a(this);
        return true;
    }

    @Override
    public final Exception b() {
        Exception exception;
        synchronized (this.a) {
            exception = this.e;
        }
        return exception;
    }

    @Override
    public final b_2<TResult> a(Executor executor, a_2<TResult> listener) {
        f<TResult> queue = this.b;
        d<TResult> dispatcher = new d<>(executor, listener);
        synchronized (queue.a) {
            if (queue.b == null) {
                queue.b = new ArrayDeque<>();
            }
            queue.b.add(dispatcher);
        }
        // a listener added after completion is notified right away
        synchronized (this.a) {
            if (!this.c) {
                return this;
            }
        }
        this.b.a(this);
        return this;
    }

    public final void c() {
        com.google.android.gms.common.internal.d.a(!this.c, "Task is already complete");
    }
}
