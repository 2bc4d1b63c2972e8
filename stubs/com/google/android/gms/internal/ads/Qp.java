package com.google.android.gms.internal.ads;

import app.ads.AdErrorParcel;

/** Stands in for the ads SDK's ad load callback: told when a load fails. */
public interface Qp {
    void a(AdErrorParcel error);
}
