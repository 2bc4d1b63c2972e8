package com.google.android.gms.internal.ads;

import android.os.Bundle;

import app.ads.AdEventBinder;
import app.ads.AdRequestParcel;
import app.ads.AdResponseInfo;
import app.ads.AdStateBinder;

import wrapper.ObjectWrapper;

/** Stands in for the ads SDK's ad manager interface, with the calls app.ads.LiteAdsStub answers. */
public abstract class Ip {
    public abstract Bundle b();

    public abstract boolean o();

    public abstract void g1(boolean bool);

    public abstract void w0(ObjectWrapper wrapper);

    public abstract void E4(AdEventBinder binder);

    public abstract void e5(Yp yp);

    public abstract void o4(AdStateBinder binder);

    public abstract void h5(Mp mp);

    public abstract void f5(ObjectWrapper wrapper, boolean bool);

    public abstract String d();

    public abstract void u4(Rp rp);

    public abstract Gp i();

    /** Loads an ad. */
    public abstract void O0(AdRequestParcel request, Qp qp);

    /** Loads an ad. */
    public abstract void C1(AdRequestParcel request, Qp qp);

    public abstract AdResponseInfo c();
}
