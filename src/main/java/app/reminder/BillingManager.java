/*
 * Talks to an in-app billing client for a single product id: it queries the product's details,
 * starts a purchase, and restores purchases, keeping a local "remove_ads" flag in the settings
 * store in step with what the client reports. Every request first opens a connection through
 * connectBilling, whose two-argument callback carries either the connection result or an error
 * string. Purchase results from both the client's purchase listener and restorePurchases go
 * through processPurchases, which acknowledges purchases, collects owned ids, persists the flag
 * and hands the set to the listener on the UI thread.
 */
package app.reminder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.g_2;
import com.bratavio.taskagenda.Activities.ApplicationImpl;

import callback.QueryCallback;
import task.reminder.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import q0.c_2;

public class BillingManager {

    // Adicione aqui seus IDs de produto cadastrados no Play Console
    private static final String[] PRODUCT_IDS = {
            "remove_ads"
    };

    private final Activity activity;
    private final a_2 billingClient;
    private ResultCallback listener;

    /**
     * Receives purchase updates pushed by the client, for example after launchPurchaseFlow, and
     * handles them exactly like restored purchases.
     */
    private final q0.f_2 purchaseListener = (billingResult, purchases) ->
            processPurchases(billingResult, purchases);


    public BillingManager(@NonNull Activity activity) {
        this.activity = activity;
        this.billingClient = a_2.d(activity)
                .d(purchaseListener)
                .b()
                .a();

    }

    /**
     * Reads the same key that processPurchases writes, so this stays false until a purchase pass
     * has seen the product.
     */
    public static boolean hasRemoveAds(Context context) {
        return (boolean) ApplicationImpl
                .getInstance()
                .getSettingsStore().get(context, "remove_ads", false, Boolean.class);
    }

    private void persistRemoveAds(String productId, boolean removeAds) {
        ApplicationImpl.getInstance()
                .getSettingsStore().put(activity, productId, removeAds, Boolean.class);

    }

    //region Internal

    private void connectBilling(QueryCallback callback) {
        billingClient.g(new c_2() {
            @Override
            public void a(d_2 billingResult) {
                // A code of 0 counts as success and passes the result object; any other code
                // passes only the text from a(). The b() callback reports the fixed "ERRO" string
                // with no result.
                if (billingResult.b() == 0) {
                    callback.onResult(billingResult, null);
                } else {
                    callback.onResult(null, billingResult.a());
                }
            }

            @Override
            public void b() {
                callback.onResult(null, "ERRO");
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Only purchases whose f() is false are sent, and the response is ignored, so a purchase
        // still unacknowledged is sent again on the next processing pass.
        if (!purchase.f()) {
            q0.a_2 params = q0.a_2.b()
                    .b(purchase.d())
                    .a();
            billingClient.a(params, new q0.b_2() {
                @Override
                public void a(d_2 billingResult) {
                }
            });
        }
    }

    private void dispatchOwnedSkus(Set<String> resultado) {
        // The listener is checked here and read again later on the UI thread in onOwnedSkus.
        if (listener != null) {
            runOnUi(() -> onOwnedSkus(resultado));
        }

    }

    //endregion

    //region Public

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void queryProductDetails(QueryCallback callback) {

        List<g_2.b_2> produtos = new ArrayList<>();

        for (String productId : PRODUCT_IDS) {
            produtos.add(
                    g_2.b_2.a()
                            .b(productId)
                            .c("inapp")
                            .a()
            );
        }

        g_2 params = g_2.a()
                .b(produtos)
                .a();

        connectBilling((resultado, erro) -> {

            onSkuDetails(params, callback, (d_2) resultado, (String) erro);

        });
    }


    public void restorePurchases() {

        connectBilling((resultado, erro) -> {

            onInAppQueried(( d_2 ) resultado, ( String ) erro);

        });
    }


    public void endConnection() {
        billingClient.b();
    }

    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ProductDetails productDetails) {

        com.android.billingclient.api.c_2.b_2 productParam = com.android.billingclient.api.c_2.b_2.a()
                .b(productDetails)
                .a();

        com.android.billingclient.api.c_2 flowParams = com.android.billingclient.api.c_2.a()
                .b(true)
                .c(Arrays.asList(productParam))
                .a();

        billingClient.c(activity, flowParams);
    }

    public void onSessionTick(int contador) {
        // Restores on every sixth tick, counting from 0: ticks 0, 6 and 12 restore, while 1
        // through 5 do not.
        if (contador % 6 == 0) {
            restorePurchases();
        }
    }

    //endregion

    //region UI Thread


    private void runOnUi(Runnable task) {
        activity.runOnUiThread(task);
    }

    private void onSkuDetails(final g_2 params, final QueryCallback ownedSkus, final d_2 billingResult, final String erro) {
        if (billingResult != null) {
            billingClient.e(params, (b, purchases) -> {
                postPurchasesResult(ownedSkus, b, purchases);

            });
        } else {
            runOnUi(() -> postError(ownedSkus, erro));
        }
    }

    private void onInAppQueried(d_2 inappResult, String erro) {

        // When the connection failed, nothing further happens here and no callback is notified.
        if (inappResult != null) {

            q0.g_2 params = q0.g_2.a()
                    .b("inapp")
                    .a();

            billingClient.f(params, (b, purchases) -> {
                processPurchases(b, purchases);
            });
        }
    }

    //endregion

    //region Helpers

    private void processPurchases(d_2 b, List<Purchase> purchases) {

        Set<String> ownedSkus = new HashSet<>();

        // When the code is not 0 or the list is null, the set stays empty and the flag below is
        // written as false.
        if (b.b() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Only purchases whose c() is 1 are acknowledged and have their ids collected.
                if (purchase.c() == 1) {
                    if (!purchase.f()) {
                        acknowledgePurchase(purchase);
                    }
                    List<String> skus = purchase.b();
                    if (skus != null) {
                        for (String sku : skus) {
                            ownedSkus.add(sku);
                        }
                    }
                }
            }
        }

       persistRemoveAds("remove_ads", ownedSkus.contains("remove_ads"));

        dispatchOwnedSkus(ownedSkus);

    }

    private void onOwnedSkus(Set<String> revisar) {
        listener.onResult(revisar);
    }

    private void postPurchasesResult(QueryCallback queryResultListener, d_2 b, List details) {
        runOnUi(() -> notifyPurchasesResult(b, queryResultListener, details));
    }

    private static void postError(QueryCallback callback, String erro) {
        callback.onResult(null, erro);
    }

    private static void notifyPurchasesResult(d_2 b, QueryCallback queryResultListener, List details) {
        if (b.b() == 0) {
            queryResultListener.onResult(details, null);
        } else {
            queryResultListener.onResult(null, b.a());
        }
    }

    //endregion

}
