package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stands in for Play billing's Purchase of one product; the stand-in reports only bought ones. */
public class Purchase {
    private final String productId;
    private final boolean acknowledged;

    Purchase(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    /** getProducts */
    public List<String> b() {
        return Collections.singletonList(productId);
    }

    /** getPurchaseState: 1 is purchased. */
    public int c() {
        return 1;
    }

    /** getPurchaseToken: the stand-in uses the product id. */
    public String d() {
        return productId;
    }

    /** isAcknowledged */
    public boolean f() {
        return acknowledged;
    }
}
