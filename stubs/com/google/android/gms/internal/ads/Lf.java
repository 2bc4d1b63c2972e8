package com.google.android.gms.internal.ads;

/** Stands in for one of the ads SDK's three shared managers; the app calls none of its members. */
public class Lf {
}
