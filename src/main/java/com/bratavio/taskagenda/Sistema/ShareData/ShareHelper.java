package com.bratavio.taskagenda.Sistema.ShareData;

import android.content.Context;

/**
 * Holds the application context for data shared outside a screen's lifetime.
 */
public abstract class ShareHelper {

    private static Context context;

    public static void initialize(Context caller) {
        context = caller.getApplicationContext();
    }
}
