/*
 * Pairs one listener with the Executor it must run on, and a(task) hands the listener call to that
 * executor. Lock a guards b, which is checked before scheduling. It is checked again inside the
 * runnable, so a listener cleared to null in between is skipped.
 */
package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class d<TResult> implements e<TResult> {
    final Object a = new Object();
    private final Executor c;
    a_2<TResult> b;

    public d(Executor executor, a_2<TResult> listener) {
        this.c = executor;
        this.b = listener;
    }

    @Override
    public final void a(final b_2<TResult> task) {
        synchronized (this.a) {
            if (this.b == null) {
                return;
            }
        }
        this.c.execute(new Runnable() {
            public final void run() {
                synchronized (d.this.a) {
                    if (d.this.b != null) {
                        d.this.b.a(task);
                    }
                }
            }
        });
    }
}
