package q0;

import com.android.billingclient.api.d_2;

/** Stands in for Play billing's BillingClientStateListener. */
public interface c_2 {
    /** onBillingSetupFinished */
    void a(d_2 billingResult);

    /** onBillingServiceDisconnected */
    void b();
}
