/*
 * Implements Ip with no-op behaviour: b returns a new empty Bundle, o returns false, d returns an
 * empty string, i and c return null, and every setter or registration method ignores its
 * arguments. The two request methods, O0 and C1, instead report failure by logging a notice that
 * current Google Play services are required and posting an AdLoadFailureNotifier wrapping the Qp
 * callback through sr.b.
 */
package app.ads;

import android.os.Bundle;

import com.google.android.gms.internal.ads.Ar;
import com.google.android.gms.internal.ads.Gp;
import com.google.android.gms.internal.ads.Ip;
import com.google.android.gms.internal.ads.Mp;
import com.google.android.gms.internal.ads.Qp;
import com.google.android.gms.internal.ads.Rp;
import com.google.android.gms.internal.ads.Yp;
import com.google.android.gms.internal.ads.sr;

import wrapper.ObjectWrapper;

public final class LiteAdsStub extends Ip {
    @Override
    public final Bundle b() {
        return new Bundle();
    }

    @Override
    public final boolean o() {
        return false;
    }

    @Override
    public final void g1(boolean bool) {
    }

    @Override
    public final void w0(ObjectWrapper wrapper) {
    }

    @Override
    public final void E4(AdEventBinder binder) {
    }

    @Override
    public final void e5(Yp yp) {
    }

    @Override
    public final void o4(AdStateBinder binder) {
    }

    @Override
    public final void h5(Mp mp) {
    }

    @Override
    public final void f5(ObjectWrapper wrapper, boolean bool) {
    }

    @Override
    public final String d() {
        return "";
    }

    @Override
    public final void u4(Rp rp) {
    }

    @Override
    public final Gp i() {
        return null;
    }

    @Override
    public final void O0(AdRequestParcel request, Qp qp) {
        // The request itself is never read; only qp is used, to report the failure.
        showUpdateRequiredError(qp);
    }

    @Override
    public final void C1(AdRequestParcel request, Qp qp) {
        showUpdateRequiredError(qp);
    }

    @Override
    public final AdResponseInfo c() {
        return null;
    }

    /**
     * Shared by both request methods: it logs through Ar.d, then gives sr.b.post a new
     * AdLoadFailureNotifier for qp rather than calling qp directly.
     */
    private static void showUpdateRequiredError(Qp qp) {
        Ar.d("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        sr.b.post(new AdLoadFailureNotifier(qp));
    }
}
