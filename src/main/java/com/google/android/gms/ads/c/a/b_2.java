/*
 * Interface extending the mediation b_2 type. Its methods take a Context with a c listener, or
 * mediation data with two Bundles, plus g and h.
 */
package com.google.android.gms.ads.c.a;

import android.content.Context;
import android.os.Bundle;

public interface b_2 extends com.google.android.gms.ads.mediation.b_2 {
    public void a(Context context, c listener);

    public void a(com.google.android.gms.ads.mediation.a_2 mediationData, Bundle bundle, Bundle bundle2);

    public void g();

    public boolean h();
}
