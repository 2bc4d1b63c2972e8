/*
 * Robolectric tests of the remove-ads flow from MainActivity: the banner opens PurchaseSheet,
 * buying launches a billing flow, a reported purchase is stored and announced, owned purchases are
 * restored on a session tick, premium prompts open the sheet, and an interstitial shows when a
 * screen finishes. nothingOwned runs before and after every test so no purchase or flow carries
 * over between tests. The helpers idle the main looper after each open or click, since the screens
 * post their work there before the assertions read it.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.reminder.BillingManager;
import com.android.billingclient.api.a_2;
import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import sheets.PurchaseSheet;
import task.reminder.ResultCallback;

/** The remove-ads flow, run from the main screen on the billing, ads and consent stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    @Before
    @After
    public void nothingOwned() {
        // Running both before and after each test means every test starts and ends at the same
        // reset point.
        a_2.testReset();
    }

    private static MainActivity openMain() {
        // setup() runs the activity up to resumed; idling then delivers posted work such as the
        // banner state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static PurchaseSheet sheet(FragmentActivity activity) {
        // The sheet is found by its fragment tag, so null means it is not shown.
        return (PurchaseSheet) activity.getSupportFragmentManager().findFragmentByTag("PurchaseSheet");
    }

    private static View click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return root;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bannerOpensSheetWithPriceBuyStartsFlowBackEndsBilling() {
        MainActivity main = openMain();
        View banner = main.findViewById(R.id.ad_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(main.getWindow().getDecorView(), R.id.ad_banner);

        View root = sheet(main).getView();
        TextView price = root.findViewById(R.id.preco_remover_anuncios);
        assertEquals(View.VISIBLE, price.getVisibility());
        // The price line is only_label followed by the price and a period.
        assertEquals(main.getString(R.string.only_label) + " $1.99.", price.getText().toString());
        int themeColor = MainActivity.getThemeSettings(main).getPrimaryColor();
        ImageView icon = root.findViewById(R.id.alarmRingIcon);
        // The icon is tinted with the theme's primary color in SRC_IN mode.
        assertEquals(new PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN), icon.getDrawable().getColorFilter());

        click(root, R.id.botao_comprar);
        // Buying only launches the flow; nothing is owned until a purchase is reported, so
        // hasRemoveAds stays false.
        assertEquals(List.of("remove_ads"), a_2.testLaunchedFlows());
        assertFalse(BillingManager.hasRemoveAds(main));

        // Back removes the sheet and leaves no billing connection open, while the banner stays
        // visible.
        click(root, R.id.buttonBack);
        assertNull(sheet(main));
        assertEquals(0, a_2.testOpenConnections());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void reportedPurchaseIsStoredThanksShownListenersToldBannerHidden() {
        // Taken through create to destroy before the purchase, so the test can check that a closed
        // screen is not updated.
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        MainActivity main = openMain();
        List<Object> told = new ArrayList<>();
        ResultCallback<Object> listener = told::add;
        // The registered listener must be told Boolean.TRUE exactly once when the purchase
        // arrives.
        ListenerRegistry.register(listener);
        click(main.getWindow().getDecorView(), R.id.ad_banner);

        // Ownership is reported while the sheet is open; after idling, the stored flag, thanks
        // dialog, listener and banner must all reflect it.
        a_2.testSetOwned("remove_ads");
        ShadowLooper.idleMainLooper();
        assertTrue(BillingManager.hasRemoveAds(main));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PremiumThanksDialog"));
        assertEquals(List.of(Boolean.TRUE), told);
        assertEquals(View.GONE, main.findViewById(R.id.ad_banner).getVisibility());
        // A main screen already closed is no longer told.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.ad_banner).getVisibility());
    }

    @Test
    public void ownedPurchasesAreRestoredOnEverySixthOpenOnly() {
        MainActivity main = openMain();
        a_2.testSetOwned("remove_ads");
        BillingManager billing = new BillingManager(main);
        // Only the second tick restores the owned purchase; after tick 5 hasRemoveAds is still
        // false even though the purchase is owned.
        billing.onSessionTick(5);
        ShadowLooper.idleMainLooper();
        assertFalse(BillingManager.hasRemoveAds(main));
        billing.onSessionTick(12);
        ShadowLooper.idleMainLooper();
        assertTrue(BillingManager.hasRemoveAds(main));
    }

    @Test
    public void promptsShowTitleAndMessageAndOpenTheSheet() {
        MainActivity main = openMain();
        AlertDialog trial = new PremiumDialogLauncher().showTrialPrompt(main);
        // Both prompts format their title with 2.
        assertEquals(main.getString(R.string.go_pro_title, 2), text(trial, R.id.dialog_title));
        assertEquals(main.getString(R.string.go_pro_message), text(trial, R.id.dialog_message));
        trial.dismiss();

        AlertDialog limit = new PremiumDialogLauncher().showNotesWidgetLimitPrompt(main);
        assertEquals(main.getString(R.string.limit_reached_title, 2), text(limit, R.id.dialog_title));
        assertEquals(main.getString(R.string.limit_title_message), text(limit, R.id.dialog_message));
        // The prompt's button closes the prompt and opens the purchase sheet.
        click(limit.getWindow().getDecorView(), R.id.how_to_period_button);
        assertFalse(limit.isShowing());
        assertNotNull(sheet(main));
        // The sheet is dismissed so the next check finds a sheet opened by the pro dialog.
        sheet(main).dismiss();
        ShadowLooper.idleMainLooper();

        new ProPromptDialog().show(main);
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        click(pro.getWindow().getDecorView(), R.id.how_to_period_button);
        assertFalse(pro.isShowing());
        assertNotNull(sheet(main));
    }

    private static ContainerFragmentsActivity openAndFinishContainer(Application app) {
        // Opens a container on a plain Fragment and finishes it at once; finishing is when the
        // interstitial may show.
        ContainerFragmentsActivity screen = Robolectric.buildActivity(ContainerFragmentsActivity.class,
                ContainerFragmentsActivity.createFragmentIntent(app, "androidx.fragment.app.Fragment", null))
                .setup().get();
        ShadowLooper.idleMainLooper();
        screen.finish();
        return screen;
    }

    private static long lastShown(Application app) {
        // Reads the stored time of the last interstitial, with 0 when none has been shown.
        return (long) ApplicationImpl.getInstance().getSettingsStore()
                .get(app, "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL", 0L, Long.class);
    }

    @Test
    public void interstitialLoadsAfterConsentForEligibleUsersAtMostEveryTwelveHours() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);

        // With an open count of 14, finishing shows nothing and the time stays 0; at 15 the ad
        // shows and the time is stamped no earlier than before.
        MainActivity.saveOpenCount(app, 14);
        openAndFinishContainer(app);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0L, lastShown(app));

        MainActivity.saveOpenCount(app, 15);
        long before = System.currentTimeMillis();
        openAndFinishContainer(app);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(lastShown(app) >= before);
        ad.dismiss();
        ShadowLooper.idleMainLooper();

        // Shown less than 12 hours ago: nothing is loaded, so the next finish shows nothing.
        openAndFinishContainer(app);
        // assertSame proves no new dialog was shown since the first ad.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }
}
