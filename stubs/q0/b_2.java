package q0;

import com.android.billingclient.api.d_2;

/** Stands in for Play billing's AcknowledgePurchaseResponseListener. */
public interface b_2 {
    void a(d_2 billingResult);
}
