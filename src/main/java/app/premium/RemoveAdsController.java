/*
 * Drives the remove-ads purchase sheet: show opens a PurchaseSheet whose view callback tints
 * icons, wires the back and buy buttons and starts two billing requests. The BillingManager kept
 * in a field reports owned ids to onOwnedSkus and runs the purchase. A second, short-lived manager
 * only fetches product details to fill in the price and is ended once they arrive. Owning
 * remove_ads shows a thanks dialog and broadcasts TRUE to ListenerRegistry. Closing that dialog
 * closes the sheet, and closing the sheet ends the field manager's connection and calls the
 * optional outer listener.
 */
package app.premium;

import app.reminder.BillingManager;

import sheets.PurchaseSheet;

import listeners.ClickListener;

import task.reminder.ViewUtils;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProductDetails;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import java.util.List;
import java.util.Set;

public class RemoveAdsController {

    private PurchaseSheet sheet;
    private BillingManager billingManager;
    private FragmentActivity activity;
    private View rootView;
    private TextView priceLabel;
    private DialogInterface.OnDismissListener dismissListener;


    /**
     * It is read only inside the sheet's dismiss callback, so it must be set before the sheet
     * closes to take effect.
     */
    public RemoveAdsController setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this; // encadear métodos
    }


    public void show(FragmentActivity activity) {
        this.activity = activity;

        sheet = new PurchaseSheet();
        // attachView is passed as the callback that receives the root view; all view lookups
        // happen there, never in show.
        sheet.showLayout(R.layout.activity_purchases_selector,
                activity.getSupportFragmentManager(), this::attachView);
    }

    private void attachView(View root) {
        this.rootView = root;
        setupViews();
    }


    protected void setupViews() {
        // recoverViews must run first. It creates billingManager, which the dismiss listener and
        // launchPurchaseFlow use, and it returns the progress bar tinted here.
        ViewUtils.tintProgressBar(activity, recoverViews());

        int temaCor = MainActivity.getThemeSettings(activity).getPrimaryColor();

        Drawable drawableNinety = ((ImageView) rootView.findViewById(R.id.ninetyDaysIcon)).getDrawable();
        ViewUtils.tintDrawable(drawableNinety, temaCor);

        Drawable drawableSixty = ((ImageView) rootView.findViewById(R.id.sixtyDaysIcon)).getDrawable();
        ViewUtils.tintDrawable(drawableSixty, temaCor);

        Drawable drawableAnnual = ((ImageView) rootView.findViewById(R.id.threeHundredDaysIcon)).getDrawable();
        ViewUtils.tintDrawable(drawableAnnual, temaCor);

        Drawable drawableRemoveAds = ((ImageView) rootView.findViewById(R.id.alarmRingIcon)).getDrawable();
        ViewUtils.tintDrawable(drawableRemoveAds, temaCor);

        Drawable bg = rootView.findViewById(R.id.botao_comprar).getBackground();
        ViewUtils.tintDrawable(bg, temaCor);


        // Botão Voltar
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                sheet.dismiss();
            }
        });

        // Botão Comprar
        ((View) rootView.findViewById(R.id.botao_comprar)).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                launchPurchaseFlow();
            }
        });
        // Callback de dismiss
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Ends only the field manager; the price query's manager is ended separately in
                // showRemoveAdsPrice.
                billingManager.endConnection();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        // Runs last, so both requests start only after priceLabel and the listener are in place.
        recoverPurchases();
    }

    private ProgressBar recoverViews() {
        priceLabel = rootView.findViewById(R.id.preco_remover_anuncios);

        billingManager = new BillingManager(activity);
        // The callback value arrives untyped and is cast to Set here, as the query callbacks below
        // cast to List.
        billingManager.setListener(material -> RemoveAdsController.this.onOwnedSkus((Set) material));

        ProgressBar progressBar2 = rootView.findViewById(R.id.progressLoadingPurchases);

        return progressBar2;
    }

    private void disconnectBilling() {
        // Calls restorePurchases on the field manager; owned ids come back through the listener
        // set in recoverViews.
        billingManager.restorePurchases();
    }

    private void recoverPurchases() {
        disconnectBilling();
        queryPurchases();
    }

    private void queryPurchases() {
        // Any exception from creating the manager or starting the query is caught and dropped,
        // leaving the price label unchanged.
        try {
            final BillingManager tmpBilling = new BillingManager(activity);
            tmpBilling.queryProductDetails((inputList2, s) ->
                    RemoveAdsController.this.showRemoveAdsPrice(tmpBilling, (List) inputList2, (String) s));
        } catch (Exception e) {

        }
    }


    private void launchPurchaseFlow() {
        billingManager.queryProductDetails((i, s) ->
                RemoveAdsController.this.handlePurchases((List) i, (String) s));
    }

    private void handlePurchases(List<ProductDetails> purchases, String err) {
        if (purchases != null) {
            for (ProductDetails product : purchases) {
                // Each entry whose b() equals remove_ads starts its own purchase flow. A null list
                // shows the error snackbar instead, while an empty list does nothing.
                if ("remove_ads".equals(product.b())) {
                    billingManager.launchPurchaseFlow(activity, product);
                }
            }
        } else {
            String msg = activity.getString(R.string.error_processing_purchase);
            ViewUtils.makeSnackbar(rootView, msg, 0).show();
        }
    }


    private void showRemoveAdsPrice(BillingManager manager, List<ProductDetails> inputList2, String err) {
        manager.endConnection();
        if (inputList2 != null) {
            for (ProductDetails pd : inputList2) {
                if ("remove_ads".equals(pd.b())) {
                    // Example: with only_label text Only and pd.a().a() giving 1.99, the label
                    // reads Only 1.99.
                    String price = pd.a().a();
                    String label = activity.getString(R.string.only_label) + " " + price + ".";
                    priceLabel.setText(label);
                    rootView.findViewById(2131296468).setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void dismissAfterThanks(Object result) {
        sheet.dismiss();
    }

    private void showThanksDialog() {

        PremiumThanksDialog dlg = PremiumThanksDialog.showIn(activity);
        dlg.setDismissCallback(box -> dismissAfterThanks(box));
    }


    private void onOwnedSkus(Set<String> skus) {
        // Only a set containing remove_ads gets a reaction. Any exception is caught, so a failure
        // in showThanksDialog also skips the broadcast.
        if (skus.contains("remove_ads")) {
            // se a lista de assinaturas ativas já tiver remove_ads, mostra o diálogo
            try {
                showThanksDialog();
                ListenerRegistry.broadcast(Boolean.TRUE);
            } catch (Exception e) {

            }
        }
    }
}
