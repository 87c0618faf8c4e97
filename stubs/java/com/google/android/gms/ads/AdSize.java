// Stand-in for Google Mobile Ads, an ad service not rebuilt here: a size in dp, unused by the stand-in.
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
