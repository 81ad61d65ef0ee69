/*
 * Delivers one xb response to its tw request. The result is delivered when xb.c holds no error.
 * Otherwise the error goes to the request's d listener, if one is set. It then either marks an
 * intermediate response or finishes the request with "done", and finally runs the optional post
 * action.
 */
package com.google.android.gms.internal;

final class ll implements Runnable {
    final lk a;
    private final tw b;
    private final xb c;
    private final Runnable d;

    public final void run() {
        if (this.c.c == null) {
            this.b.a(this.c.a);
        } else {
            tw request = this.b;
            ade error = this.c.c;
            if (request.d != null) {
                request.d.a(error);
            }
        }
        if (this.c.d) {
            this.b.a("intermediate-response");
        } else {
            this.b.b("done");
        }
        if (this.d != null) {
            this.d.run();
        }
    }

    public ll(lk delivery, tw request, xb response, Runnable postAction) {
        this.a = delivery;
        this.b = request;
        this.c = response;
        this.d = postAction;
    }
}
