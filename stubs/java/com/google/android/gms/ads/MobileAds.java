// Stand-in for Google Mobile Ads (com.google.android.gms.ads): only the members this app calls, written for this project.
// A plain device/service stand-in: no ad network is reached here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
