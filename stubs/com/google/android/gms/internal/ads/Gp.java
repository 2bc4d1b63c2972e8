package com.google.android.gms.internal.ads;

/** Stands in for an ads SDK binder type that the ad manager takes or returns; no member is called. */
public interface Gp {
}
