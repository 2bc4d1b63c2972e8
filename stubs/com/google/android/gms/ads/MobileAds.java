package com.google.android.gms.ads;

import android.content.Context;

/** Stands in for the ads SDK's MobileAds; the stand-in needs no start-up. */
public class MobileAds {

    /** initialize */
    public static void a(Context context) {
    }
}
