package q0;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.d_2;

import java.util.List;

/** Stands in for Play billing's PurchasesUpdatedListener. */
public interface f_2 {
    void a(d_2 billingResult, List<Purchase> purchases);
}
