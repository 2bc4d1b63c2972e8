package com.google.android.gms.internal.ads;

import android.util.Log;

/** Stands in for the ads SDK's logger. */
public class Ar {

    /** Logs an error. */
    public static void d(String message) {
        Log.e("Ads", message);
    }
}
