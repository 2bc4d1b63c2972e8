package com.google.android.gms.internal.ads;

import android.os.Handler;
import android.os.Looper;

/** Stands in for the ads SDK's main-thread handler holder. */
public class sr {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
