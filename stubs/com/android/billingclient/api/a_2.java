package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import q0.f_2;

/**
 * Stands in for Play billing's BillingClient. It reaches no store: nothing is owned, and a
 * purchase flow buys nothing. Only a test's call to testSetOwned makes it report a purchase.
 * Every answer is posted to the main thread, as the service's callbacks are.
 */
public class a_2 {

    /** The one product the stand-in sells, and its price. */
    private static final String REMOVE_ADS = "remove_ads";
    private static final String REMOVE_ADS_PRICE = "$1.99";

    private static final Set<String> owned = new HashSet<>();
    private static final Set<String> acknowledged = new HashSet<>();
    private static final Set<a_2> connected = new LinkedHashSet<>();
    private static final List<String> launchedFlows = new ArrayList<>();

    private final f_2 purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private a_2(f_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder d(Context context) {
        return new Builder();
    }

    /** startConnection: the stand-in connects at once. */
    public void g(q0.c_2 listener) {
        connected.add(this);
        main.post(() -> listener.a(new d_2(0, "")));
    }

    /** endConnection */
    public void b() {
        connected.remove(this);
    }

    /** acknowledgePurchase */
    public void a(q0.a_2 params, q0.b_2 listener) {
        acknowledged.add(params.token);
        main.post(() -> listener.a(new d_2(0, "")));
    }

    /** launchBillingFlow: records the flow and buys nothing. */
    public d_2 c(Activity activity, c_2 params) {
        for (c_2.b_2 product : params.products) {
            launchedFlows.add(product.details.b());
        }
        return new d_2(0, "");
    }

    /** queryProductDetailsAsync: details of each asked product the stand-in sells. */
    public void e(g_2 params, ProductDetailsListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            if (REMOVE_ADS.equals(product.id)) {
                details.add(new ProductDetails(REMOVE_ADS, REMOVE_ADS_PRICE));
            }
        }
        main.post(() -> listener.a(new d_2(0, ""), details));
    }

    /** queryPurchasesAsync */
    public void f(q0.g_2 params, PurchasesListener listener) {
        List<Purchase> purchases = ownedPurchases();
        main.post(() -> listener.a(new d_2(0, ""), purchases));
    }

    private static List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : owned) {
            purchases.add(new Purchase(productId, acknowledged.contains(productId)));
        }
        return purchases;
    }

    /**
     * For tests only: makes the given products owned and reports the purchases to every open
     * connection, as a finished purchase flow does.
     */
    public static void testSetOwned(String... productIds) {
        for (String productId : productIds) {
            owned.add(productId);
        }
        for (a_2 client : new ArrayList<>(connected)) {
            List<Purchase> purchases = ownedPurchases();
            client.main.post(() -> client.purchasesListener.a(new d_2(0, ""), purchases));
        }
    }

    /** For tests only: forgets owned products, open connections and launched flows. */
    public static void testReset() {
        owned.clear();
        acknowledged.clear();
        connected.clear();
        launchedFlows.clear();
    }

    /** For tests only: the products whose purchase flow was launched, oldest first. */
    public static List<String> testLaunchedFlows() {
        return launchedFlows;
    }

    /** For tests only: how many clients hold an open connection. */
    public static int testOpenConnections() {
        return connected.size();
    }

    public static class Builder {
        private f_2 listener;

        /** setListener */
        public Builder d(f_2 listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        public a_2 a() {
            return new a_2(listener);
        }
    }

    public interface ProductDetailsListener {
        void a(d_2 result, List<ProductDetails> details);
    }

    public interface PurchasesListener {
        void a(d_2 result, List<Purchase> purchases);
    }
}
