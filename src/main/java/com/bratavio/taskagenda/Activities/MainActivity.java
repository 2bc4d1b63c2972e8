/*
 * Main screen made of a drawer of navigation buttons, a two-page tabbed pager (week calendar and
 * agenda), and an ad banner that is hidden once remove-ads is owned. onCreate wires the views,
 * creates notification channels on newer systems, schedules notifications and alarms, and shows
 * the rating dialog once the open count reaches a stored threshold. onStart refreshes the drawer
 * header in the background, reloads settings, rebuilds the pages if the week start changed, and
 * reapplies colours if the theme colour changed. It also starts a billing check and registers for
 * purchase updates. onStop saves the current tab and increments the open count, which the rating
 * prompt, header and billing read. The static helpers share preferences, the open count and the
 * cached theme settings with other screens.
 */
package com.bratavio.taskagenda.Activities;

import app.reminder.BackupSettings;
import app.reminder.BillingManager;
import app.reminder.EdgeToEdgeHelper;
import app.reminder.StatusChecks;

import callbacks.EventLoader;
import callbacks.LoadCallback;
import callbacks.PanelSlideListener;

import database.EventQueries;

import permissions.EventListActions;

import app.premium.RemoveAdsController;

import app.premium.ListenerRegistry;

import setup.DeviceUtils;

import scheduling.AlarmScheduler;
import scheduling.NotificationScheduler;

import analytics.Analytics;
import analytics.AnalyticsParams;

import notifications.ChannelManager;
import notifications.NotificationChannels;

import calendar.AgendaFragment;
import calendar.WeekCalendarFragment;

import task.reminder.ColorUtils;
import task.reminder.FragmentUtils;
import task.reminder.AsyncLoader;
import task.reminder.ResultCallback;
import utils.TaskLabelUtils;
import task.reminder.ViewUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Activities.Backup.BackupCloudDriveActivity;
import com.bratavio.taskagenda.Fragments.Notes.NotesListFragment;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import app.events.EventListFragment;
import settings.AboutDialogFragment;
import app.settings.SettingsFragment;

import listeners.ClickListener;

import colors.ColorsFragment;

import help.HelpFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference key for the last shown tab; onStop writes it and onCreate reads it.
     */
    private final String currentTabKey = "CURRENT_TAB";
    /**
     * Number of pages. getItemId also uses it as the id offset.
     */
    private final int tabCount = 2;
    private final int defaultTab = 0;
    private final int secondTab = 1;
    /**
     * One cached instance per process, built from the first context passed to getThemeSettings and
     * reused by every screen after that.
     */
    private static ColorUtils themeSettings;
    private TabLayout tabLayout;
    /**
     * Loaded in onCreate, then incremented and saved in each onStop.
     */
    private int openCount;
    private ViewPager viewPager;
    private DrawerLayout drawerLayout;
    private SharedPreferences preferences;
    private TabsAdapter pagerAdapter;
    /**
     * Indexed by pager position. instantiateItem replaces the entries with the pager's own
     * instances.
     */
    private PanelSlideListener[] fragments;
    final int thirdTab = secondTab;
    /**
     * Open count at which the rating dialog appears. It defaults to 20 and is moved by the
     * dialog's callback.
     */
    private int ratingThreshold;
    /**
     * Together with themeColor, this holds the last-applied settings that onStart compares against
     * to detect changes.
     */
    private boolean weekStartMonday;
    private int themeColor;
    private View adContainer;

    private void loadSettings() {
        // onStart rebuilds the pager fragments whenever this value changes.
        weekStartMonday = ApplicationImpl.getInstance().getSettingsStore().isWeekStartMonday(this);
        // Read from the shared ColorUtils instance, so it changes here only if that object reports
        // a new colour.
        themeColor = getThemeSettings(this).getPrimaryColor();
    }

    /**
     * Builds fresh page instances. notifyDataSetChanged, with getItemPosition returning
     * POSITION_NONE, makes the pager drop its current pages. Because getItemId shifts the ids when
     * the week start changes, getItem is called for the new instances.
     */
    private void setupFragments() {
        fragments = new PanelSlideListener[]{
                new WeekCalendarFragment(),
                new AgendaFragment()
        };
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Most buttons open a screen in ContainerFragmentsActivity by fragment class name. Drive sync
     * starts its own activity, and the notification item requests permission.
     */
    private void setupButtons() {
        findViewById(R.id.buttonEventos).setOnClickListener(
                new ClickListener() {
                    @Override
                    public void handleClick(View v) {
                        ContainerFragmentsActivity.startFragmentActivity(
                                MainActivity.this,
                                EventListFragment.class.getName(),
                                null
                        );

                        Analytics.getInstance().logEvent(
                                "BUTTON_EVENTOS",
                                new AnalyticsParams()
                        );
                    }
                }
        );

        findViewById(R.id.buttonTodosEventos).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the same list fragment as buttonEventos, but with TIPO_EVENTO set to -1,
                // whereas buttonEventos passes no arguments. Both log BUTTON_EVENTOS.
                bundle.putInt("TIPO_EVENTO", -1);
                ContainerFragmentsActivity.startFragmentActivity(MainActivity.this,
                        EventListFragment.class.getName(), bundle);

                Analytics.getInstance().logEvent("BUTTON_EVENTOS", new AnalyticsParams());
            }
        });

        findViewById(R.id.buttonNotes).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                ContainerFragmentsActivity.startFragmentActivity(MainActivity.this,
                        NotesListFragment.class.getName(), null);
            }
        });

        findViewById(R.id.buttonColors).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                ContainerFragmentsActivity.startFragmentActivity(MainActivity.this,
                        ColorsFragment.class.getName(), null);
                Analytics.getInstance().logEvent("BUTTON_CORES", new AnalyticsParams());
            }
        });

        findViewById(R.id.buttonAjustes).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                ContainerFragmentsActivity.startFragmentActivity(MainActivity.this,
                        SettingsFragment.class.getName(), null);
                Analytics.getInstance().logEvent("BUTTON_AJUSTES", new AnalyticsParams());
            }
        });

        findViewById(R.id.viewGoogleDriveSync).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                Intent intent = new Intent(MainActivity.this,
                        BackupCloudDriveActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.vNotifyPerm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.requestNotificationPermission(MainActivity.this);
            }
        });

        findViewById(R.id.buttonSobre).setOnClickListener(new ClickListener() {

            // Captured when the listener is built during onCreate.
            FragmentManager fragmentManager = getSupportFragmentManager();
            AboutDialogFragment dialog;

            @Override
            public void handleClick(View v) {
                // Any dialog already showing under this tag is removed first, so repeated taps do
                // not stack dialogs.
                dialog = (AboutDialogFragment) fragmentManager.findFragmentByTag("SobreDialogFragment");

                if (dialog != null) {
                    fragmentManager.beginTransaction().remove(dialog).commit();
                }

                dialog = new AboutDialogFragment();
                dialog.show(fragmentManager, "SobreDialogFragment");

                Analytics.getInstance().logEvent(
                        "BUTTON_SOBRE",
                        new AnalyticsParams()
                );
            }
        });

        findViewById(R.id.gotoHelp).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                ContainerFragmentsActivity.startFragmentActivity(
                        MainActivity.this,
                        HelpFragment.class.getName(),
                        null);
            }
        });
    }

    /**
     * Private preferences file named PREFERENCES, holding the current tab and the rating
     * threshold.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "PREFERENCES",
                Context.MODE_PRIVATE
        );
    }

    /**
     * The loader body runs through AsyncLoader, and bind applies the result to the drawer header
     * views.
     */
    private void refreshHeader() {

        AsyncLoader.load(new EventLoader() {
            @Override
            public TabState load() {
                TabState tabState = new TabState();

                // The header text comes from the last backup time; see formatLastBackup.
                tabState.headerText = formatLastBackup(BackupSettings.getLastBackupTime());

                int numEventos = EventQueries.loadOverdue(MainActivity.this)
                        .size();

                // hasEvents is set when the overdue count is positive.
                tabState.hasEvents = StatusChecks.isPositive(numEventos);
                tabState.hasRatingPrompt = StatusChecks.checkFlag(MainActivity.this, openCount);

                return tabState;
            }
        }, new LoadCallback() {
            @Override
            public void onResult(Object value) {
                bind((TabState) value);
            }

            public void bind(TabState tabState) {
                ((TextView) findViewById(R.id.textViewBackupTs)).setText(tabState.headerText);

                // The divider shows when either the events section or the rating section is
                // visible.
                if (!tabState.hasEvents && !tabState.hasRatingPrompt) {
                    findViewById(R.id.divider).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                }

                if (tabState.hasEvents) {
                    findViewById(R.id.container_events).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.container_events).setVisibility(View.GONE);
                }

                if (tabState.hasRatingPrompt) {
                    findViewById(R.id.server).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.server).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Stored in the settings store rather than in PREFERENCES, with 0 before the first save.
     */
    public static int getOpenCount(Context context) {
        return (Integer) ApplicationImpl.getInstance()
                .getSettingsStore()
                .get(
                        context,
                        "QUANTIDADE_VEZES_APP_FOI_ABERTO",
                        0,
                        Integer.class
                );
    }

    /**
     * There are three outcomes: the not-synchronized text when no backup user is logged in, the
     * last-sync label with date and time when backupTs is positive, and the last-sync label with
     * "never" otherwise.
     */
    private String formatLastBackup(long backupTs) {

        if (!BackupSettings.isBackupUserLogged()) {
            return getResources().getString(R.string.google_drive_not_synchronized);
        }

        if (backupTs > 0) {
            // The date uses the short style of the configured locale. The time is built separately
            // as a 24-hour value with two digits per field, so 9:05:03 in the evening gives
            // 21:05:03.
            DateFormat df = DateFormat.getDateInstance(
                    DateFormat.SHORT,
                    getResources()
                            .getConfiguration()
                            .locale
            );

            Calendar calendarTemp = Calendar.getInstance(Locale.US);
            calendarTemp.setTimeInMillis(backupTs);
            String timeFormatted = String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    calendarTemp.get(Calendar.HOUR_OF_DAY),
                    calendarTemp.get(Calendar.MINUTE),
                    calendarTemp.get(Calendar.SECOND));

            return getResources().getString(R.string.google_drive_last_synchronization)
                    + " " + df.format(new Date(backupTs))
                    + " " + timeFormatted;
        }
        return getResources().getString(R.string.google_drive_last_synchronization)
                + " " + getResources().getString(R.string.google_drive_never);
    }

    /**
     * Registered in onStart through ListenerRegistry and removed in onStop. The value passed in is
     * ignored; only ad visibility is refreshed.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object value) {
            refreshAdVisibility(value);
        }
    };

    private void refreshAdVisibility(Object value) {
        updateAdVisibility();
    }

    /**
     * The SKU set is not read. Visibility is checked again from BillingManager, and the connection
     * opened in startBilling is closed after each result.
     */
    private void handlePurchases(BillingManager billingManager, Set skus) {
        updateAdVisibility();
        billingManager.endConnection();
    }

    private void updateAdVisibility() {
        boolean hasRemoveAds = BillingManager.hasRemoveAds(this);
        // The banner is hidden when remove-ads is owned and shown otherwise.
        adContainer.setVisibility(hasRemoveAds ? View.GONE : View.VISIBLE);
    }

    /**
     * The first call sets the cached instance, and later calls return it whatever context they
     * pass.
     */
    public static ColorUtils getThemeSettings(Context context) {
        if (themeSettings == null) {
            themeSettings = new ColorUtils(context);
        }
        return themeSettings;
    }

    /**
     * A new BillingManager is created on each onStart. Its listener closes it after updating the
     * banner.
     */
    private void startBilling() {
        BillingManager billingManager = new BillingManager(this);
        billingManager.setListener(skus -> handlePurchases(billingManager, (Set) skus));
        billingManager.onSessionTick(openCount);
    }

    /**
     * Carries the background result from load to bind on the callback.
     */
    private static class TabState {
        String headerText;
        boolean hasEvents;
        boolean hasRatingPrompt;
    }

    /**
     * Written under the same key getOpenCount reads.
     */
    public static void saveOpenCount(Context context, int numOpen) {
        ApplicationImpl.getInstance().getSettingsStore()
                .put(
                        context,
                        "QUANTIDADE_VEZES_APP_FOI_ABERTO",
                        numOpen,
                        Integer.class
                );
    }

    /**
     * A failure in one page's refresh is swallowed so that the other page is still refreshed.
     */
    public void notifyFragments() {
        if (fragments != null) {
            for (PanelSlideListener listener : fragments) {
                try {
                    listener.refresh();
                } catch (Exception e) {
                }
            }
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitle(position);
        }

        /**
         * Positions other than 0 and 1 get a null title.
         */
        private String getTitle(int position) {
            String title = null;
            switch (position) {
                case defaultTab:
                    title = getString(R.string.main_agenda);
                    break;
                case secondTab:
                    title = getString(R.string.main_agenda_diaria);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments[position];
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * The pager finds a page it already holds by this id, so pages built for the other week
         * start get other ids and setupFragments' new pages are shown.
         */
        @Override
        public long getItemId(int position) {
            // Monday start off gives ids 0 and 1; Monday start on gives 2 and 3.
            return weekStartMonday ? position + tabCount : position;
        }

        /**
         * The pager hands back a page it restored, rather than getItem's, after a restart; fragments
         * then holds that one, so notifyFragments and onSlide reach the shown pages.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (PanelSlideListener) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed on notifyDataSetChanged. A page whose id is
            // unchanged is found again by the fragment manager, while a new id leads to getItem.
            return POSITION_NONE;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_main);

        EdgeToEdgeHelper.applyEdgeToEdge(findViewById(R.id.root));

        drawerLayout = findViewById(R.id.activity_main);
        preferences = getPreferences(this);
        openCount = getOpenCount(this);
        // Defaults to 20 until the rating dialog stores a new threshold.
        ratingThreshold = preferences.getInt("QUANTIDADE_VEZES_MOSTRAR_RATING_DIALOG", 20);

        // Notification channels exist only from Android 8.0 onward, so older systems skip creating
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannels(this);
            ChannelManager.createChannels(this);
        }

        adContainer = findViewById(R.id.ad_banner);
        // Sets the banner from the stored purchase state before billing reports in onStart.
        updateAdVisibility();

        adContainer.setOnClickListener(new ClickListener() {

            private void onDismiss(DialogInterface dialog) {
                updateAdVisibility();
            }

            @Override
            public void handleClick(View view) {
                // When the remove-ads dialog is dismissed, the banner visibility is rechecked.
                new RemoveAdsController()
                        .setOnDismissListener(dialog -> onDismiss(dialog))
                        .show(MainActivity.this);
            }
        });

        setupButtons();

        findViewById(R.id.imagemMenu)
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void handleClick(View v) {
                        drawerLayout.openDrawer(findViewById(R.id.linearLayoutLateralEsquerda));
                    }
                });

        themeSettings = getThemeSettings(this);
        com.bratavio.taskagenda.Sistema.ShareData.ShareHelper.initialize(this);

        viewPager = findViewById(R.id.list_view_pager);
        // The pager does not save its own state; the tab is restored from preferences a few lines
        // below.
        viewPager.setSaveEnabled(false);
        pagerAdapter = new MainActivity.TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.list_sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Starts on the tab saved in onStop, or on the first tab if none was saved.
        int currentTab = preferences.getInt(currentTabKey, 0);
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // On page 0 with offset f, the first page gets f and the second gets 1 - f;
                // halfway, both get 0.5. On page 1, only the second page receives its own offset.
                if (position == defaultTab) {
                    fragments[defaultTab].onSlide(positionOffset);
                    fragments[secondTab].onSlide(1.0f - positionOffset);
                } else if (position == secondTab) {
                    fragments[secondTab].onSlide(positionOffset);
                }

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        NotificationScheduler.schedule(this, true);
        AlarmScheduler.schedule(this, true);

        // Open count counts onStop calls. With the default threshold of 20, the dialog shows from
        // the 20th onward. A callback value of 10 stores 30, so the dialog appears again only once
        // the count reaches 30.
        if (openCount >= ratingThreshold) {
            FragmentUtils.showRatingDialog(this,
                    new ResultCallback() {
                        public void updateRatingThreshold(Integer delta) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("QUANTIDADE_VEZES_MOSTRAR_RATING_DIALOG", ratingThreshold + delta);
                            editor.apply();
                        }

                        @Override
                        public void onResult(Object value) {
                            updateRatingThreshold((Integer) value);
                        }
                    }
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to EventListActions with the same argument, 1, used for
        // checkPermissions in onStart.
        new EventListActions(this, 1)
                .handlePermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The header is refreshed on every start, since backup state and overdue events can change
        // while the screen is away.
        refreshHeader();

        // bind settings
        boolean weekStartMondayOld = weekStartMonday;
        // On the first onStart, weekStartMonday is false and themeColor is 0. Fragments are then built
        // because the array is null, and the theme is applied unless the color loaded is 0.
        int themeColorOld = themeColor;
        loadSettings();

        if (fragments == null || weekStartMondayOld != weekStartMonday) {
            this.setupFragments();
        }

        // Colours are reapplied only when the theme colour differs from the one applied last.
        if (themeColorOld != themeColor) {
            if (DeviceUtils.isDarkTheme(this)) {
                ViewUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
                ViewUtils.setNavigationBarColor(this, Color.BLACK);
                getResources().getColor(R.color.dark_colorWorkingDaySelected);
            } else {
                ViewUtils.setStatusBarColor(this, ColorUtils.darken(themeColor));
            }

            // The tab ripple is the theme colour with alpha 10.
            tabLayout.setTabRippleColor(
                    ColorStateList.valueOf(
                            ViewUtils.withAlpha(themeColor, 10)
                    )
            );
            tabLayout.setTabTextColors(
                    ColorStateList.valueOf(themeColor)
            );
            tabLayout.setSelectedTabIndicatorColor(themeColor);
            // In dark theme, the bars take ColorUtils' dark-mode version of the theme colour.
            int barColor = DeviceUtils.isDarkTheme(this) ?
                    ColorUtils.toDarkModeColor(themeColor) :
                    themeColor;
            // The top bar and the drawer's header take the same colour as the ad strip.
            for (int bar : new int[]{R.id.ad_layout, R.id.appbar, R.id.viewGoogleDriveSync}) {
                findViewById(bar).setBackgroundColor(barColor);
            }

            String label = TaskLabelUtils.getAppLabel(this);
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(
                            label,
                            null,
                            themeColor
                    );
            setTaskDescription(taskDescription);
        }

        // Billing starts on each start and updates the banner when its result arrives.
        startBilling();

        // Paired with unregister in onStop, so purchase updates refresh the banner only while the
        // screen is started.
        ListenerRegistry.register(resultCallback);

        new EventListActions(this, 1)
                .checkPermissions();
    }

    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(currentTabKey, viewPager.getCurrentItem());
        editor.apply();

        // The count is incremented before saving, so a stored 4 becomes 5.
        saveOpenCount(this, ++openCount);
        ListenerRegistry.unregister(resultCallback);
        super.onStop();
    }
}
