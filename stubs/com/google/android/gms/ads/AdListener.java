// Stand-in for AdMob's AdListener: ad events; none ever come, since no ad loads here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
