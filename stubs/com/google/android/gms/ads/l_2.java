package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen content callback (dismissed a(), failed to show
 * b(AdError), shown c()). Never called, since no ad is ever shown.
 */
public abstract class l_2 {
    public void a() {
    }

    public void b(AdError adError) {
    }

    public void c() {
    }
}
