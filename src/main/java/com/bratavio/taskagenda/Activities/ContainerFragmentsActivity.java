/*
 * Generic host screen that shows a single fragment chosen by class name from its launching intent.
 * The static helpers put the class name and an argument bundle into the intent and start it with
 * slide transitions. On a fresh start onCreate builds the fragment through FragmentFactory and
 * places it in the container; after recreation the fragment manager restores it instead. Hosted
 * fragments can register a back veto through ToolbarHost, and both handleBack and the system back
 * press consult it first. Creation also schedules auto backup, applies the theme colours, and may
 * start ad consent.
 */
package com.bratavio.taskagenda.Activities;

import callbacks.EventLoader;

import callbacks.ToolbarHost;

import fragments.FragmentFactory;

import app.reminder.AdConsentHelper;
import app.reminder.EdgeToEdgeHelper;
import app.reminder.InterstitialAdManager;
import app.reminder.RatingEligibility;

import setup.DeviceUtils;

import task.reminder.ColorUtils;
import utils.PermissionUtils;
import utils.TaskLabelUtils;
import task.reminder.ViewUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Activities.Backup.AutoBackupWorker;

public class ContainerFragmentsActivity extends AppCompatActivity implements ToolbarHost {

    /**
     * When set, its load() result is cast to Boolean, and true blocks back navigation.
     */
    private EventLoader backVeto;

    /**
     * Ad consent starts only when the rating check passes and PermissionUtils runs the callback.
     * Any exception is swallowed so that startup continues.
     */
    private void requestStartupPermissions() {
        try {
            if (RatingEligibility.shouldShowRating(this))
                PermissionUtils.runWhenPermitted(this, this::runStartupCheck);
        } catch (Exception ignored) {
        }
    }

    /**
     * SHOW_TRANSITIONS defaults to true, so an intent without the extra animates. The helpers in
     * this class never set it.
     */
    public static void startWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        if (
                intent.getBooleanExtra("SHOW_TRANSITIONS", true)
        ) {
            activity.overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
        }
    }

    public static void startFragmentActivity(Activity activity, String fragmentClassName, Bundle args) {
        startWithTransition(activity, createFragmentIntent(activity, fragmentClassName, args));
    }

    /**
     * If the fragment is no longer attached to an activity, nothing is started.
     */
    public static void startFragmentForResult(Fragment fragment, String fragmentClassName, Bundle args, int requestCode) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            fragment.startActivityForResult(createFragmentIntent(fragment.getContext(), fragmentClassName, args), requestCode);
            activity.overridePendingTransition(R.anim.anim_activity_in, R.anim.anim_activity_out);
        }
    }

    private boolean hasBlockingCallback() {
        return backVeto != null && (Boolean) backVeto.load();
    }

    private void runStartupCheck() {
        AdConsentHelper.initAdsConsent(this);
    }

    /**
     * The arguments may be null, as when startFragmentActivity is called with null.
     */
    private Fragment createFragmentFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("FRAGMENT_ARGS");
        String fragmentClassName = intent.getStringExtra("FRAGMENT_CLASS_NAME");
        Fragment fragment = FragmentFactory.create(fragmentClassName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Intent createFragmentIntent(Context context, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, ContainerFragmentsActivity.class);
        intent.putExtra("FRAGMENT_CLASS_NAME", fragmentClassName);
        intent.putExtra("FRAGMENT_ARGS", args);
        return intent;
    }

    /**
     * The first fragment is shown without a back-stack entry, so back from it finishes the
     * activity. Only fragments added to the back stack get the fade and pop animations. The class
     * name serves as both tag and back-stack name.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = fragment.getClass().getName();
        if (addToBackStack) {
            transaction.addToBackStack(tag);
            transaction.setCustomAnimations(
                    R.anim.anim_fragment_fade_in, R.anim.anim_fragment_fade_out,
                    R.anim.anim_fragment_pop_in, R.anim.anim_fragment_pop_out);
        }
        transaction.replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public void setBackVeto(EventLoader backVeto) {
        this.backVeto = backVeto;
    }

    @Override
    public void handleBack() {

        // A registered callback may block back navigation.
        if (hasBlockingCallback()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty back stack means the root fragment is showing, so back leaves the screen.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the interstitial is requested as the screen closes.
        InterstitialAdManager.showInterstitial(this);

        if (getIntent().getBooleanExtra("SHOW_TRANSITIONS", true)) {
            overridePendingTransition(R.anim.anim_activity_back_in, R.anim.anim_activity_back_out);
        }
    }

    @Override
    public void onBackPressed() {
        // A registered callback may block back navigation.
        if (hasBlockingCallback()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_fragments);

        EdgeToEdgeHelper.applyEdgeToEdge(findViewById(R.id.root));

        // Scheduling runs on every creation of this screen.
        AutoBackupWorker.schedule(this);
        requestStartupPermissions();

        ColorUtils settings = MainActivity.getThemeSettings(this);
        // The status bar takes a darker shade of the theme colour, and the dark-theme branch below
        // overrides it with black.
        ViewUtils.setStatusBarColor(this, ColorUtils.darken(settings.getPrimaryColor()));

        if (DeviceUtils.isDarkTheme(this)) {
            ViewUtils.setStatusBarColor(this, Color.BLACK);
            ViewUtils.setNavigationBarColor(this, Color.BLACK);
        }

        String label = TaskLabelUtils.getAppLabel(this);
        // The entry in recents shows the app label with the theme's primary colour.
        ActivityManager.TaskDescription desc = new ActivityManager.TaskDescription(label, null, settings.getPrimaryColor());
        setTaskDescription(desc);

        // After recreation the fragment manager restores the fragment, so adding another here
        // would stack a duplicate.
        if (savedInstanceState == null) {
            showFragment(createFragmentFromIntent(), false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, such as the SHOW_TRANSITIONS check in finish, read the newest
        // intent. The fragment already shown is not replaced.
        setIntent(intent);
    }
}
