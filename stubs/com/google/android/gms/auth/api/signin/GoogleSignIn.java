package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Google sign-in (Play services auth), which this app cannot reach here. Signing in
 * succeeds for the account name given to setAccountName and fails while none is given; the
 * signed-in account is kept in the app's private preferences.
 */
public final class GoogleSignIn {
    private static String accountName;

    public static void setAccountName(String name) {
        accountName = name;
    }

    /**
     * Returns the signed-in account, or null when sign-in fails.
     */
    public static String signIn(Context context) {
        if (accountName != null) {
            prefs(context).edit().putString("account", accountName).commit();
        }
        return accountName;
    }

    public static String getLastSignedInAccount(Context context) {
        return prefs(context).getString("account", null);
    }

    public static void signOut(Context context) {
        prefs(context).edit().remove("account").commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
