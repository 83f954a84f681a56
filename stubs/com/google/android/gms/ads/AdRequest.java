package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: carries nothing, since no request is ever served.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
