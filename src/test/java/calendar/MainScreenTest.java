/*
 * Starts MainActivity and ContainerFragmentsActivity under Robolectric and checks the main
 * screen's header, tabs, drawer buttons, rating prompt and saved state. It also checks the
 * fragment host's back handling and how a picked colour carries to every screen. AsyncTask work
 * runs inline, and each start drains the main looper, so screens are fully loaded before they are
 * checked. Settings such as the open count, backup flag and theme colour are written before an
 * activity starts and read back after it stops.
 */
package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.a_2;
import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.Backup.BackupCloudDriveActivity;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.events.EventListFragment;
import app.reminder.BackupSettings;
import app.reminder.EventActions;
import app.reminder.EventTypeSeeder;
import app.settings.SettingsFragment;
import callbacks.ToolbarHost;
import colors.ColorsFragment;
import help.HelpFragment;
import model.Event;
import model.EventType;
import settings.AboutDialogFragment;
import task.reminder.CalendarDate;
import task.reminder.ColorUtils;

/** The main screen's header, drawer and state, and the screens it opens in ContainerFragmentsActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The running application cast to ApplicationImpl, passed as context to the event seeder and
     * the open-count helpers.
     */
    private ApplicationImpl app;

    @Before
    public void setUp() {
        app = (ApplicationImpl) RuntimeEnvironment.getApplication();
        // Runs AsyncTask work on the calling thread, so loads started while the activity is
        // created finish inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        a_2.testReset();
    }

    private static MainActivity start(ActivityController<MainActivity> controller) {
        // setup() creates, starts and resumes the activity; idling afterwards lets posted work
        // such as dialogs and tab setup happen before the caller looks.
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void mainScreenShowsHeaderTabsAndKeepsOpensAndTab() {
        Event overdue = new Event();
        overdue.setTitle("Overdue");
        overdue.setData(new CalendarDate().addDays(-2).toEventData());
        // Uses the first seeded event type so the event has a valid type, and dates the event two
        // days back.
        overdue.setTypeId(((EventType) EventTypeSeeder.getOrSeedEventTypes(app).get(0)).getId());
        EventActions.insertEvent(app, overdue, false);
        // A stored count of 15 shows no rating dialog; this start adds one open, which is the 16
        // read after destroy.
        MainActivity.saveOpenCount(app, 15);
        // With the backup flag set but no backup made, the header reads never rather than off.
        BackupSettings.setBackupUserLogged(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = start(controller);
        TabLayout tabs = activity.findViewById(R.id.list_sliding_tabs);
        assertEquals("Week", tabs.getTabAt(0).getText().toString());
        assertEquals("Daily agenda", tabs.getTabAt(1).getText().toString());
        assertEquals("Last backup: never", ((TextView) activity.findViewById(R.id.textViewBackupTs)).getText().toString());
        // Unlike the fresh start in the next test, an existing event and the backup flag make the
        // events section, server row and banner visible.
        assertEquals(View.VISIBLE, visibility(activity, R.id.container_events));
        assertEquals(View.VISIBLE, visibility(activity, R.id.server));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ad_banner));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((ViewPager) activity.findViewById(R.id.list_view_pager)).setCurrentItem(1);
        controller.pause().stop().destroy();
        // The single open raised the stored count from 15 to 16, and the count outlives the
        // activity instance.
        assertEquals(16, MainActivity.getOpenCount(app));
        MainActivity again = start(Robolectric.buildActivity(MainActivity.class));
        // The page chosen before destroy is restored on the next start.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.list_view_pager)).getCurrentItem());
    }

    @Test
    public void headerHidesSectionsForNewUserAndBannerWhenRemoveAdsOwned() {
        a_2.testSetOwned("remove_ads");
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        // With no backup flag the header shows the off text, and the events section, server row
        // and divider are hidden.
        assertEquals("Google Drive backup is off", ((TextView) activity.findViewById(R.id.textViewBackupTs)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.container_events));
        assertEquals(View.GONE, visibility(activity, R.id.server));
        assertEquals(View.GONE, visibility(activity, R.id.divider));
        assertEquals(View.GONE, visibility(activity, R.id.ad_banner));
    }

    @Test
    public void ratingDialogAtThresholdRaisesItByItsAnswer() {
        // At 20 opens the rating dialog appears; its negative answer moves the next prompt to 30,
        // stored under the key read below.
        MainActivity.saveOpenCount(app, 20);
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30, MainActivity.getPreferences(activity).getInt("QUANTIDADE_VEZES_MOSTRAR_RATING_DIALOG", 0));
    }

    /**
     * Clicks a view, drains the looper and pops the next started intent; the result is ignored for
     * the about and permission buttons, which start no activity.
     */
    private static Intent click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerButtonsOpenTheirScreens() {
        MainActivity activity = start(Robolectric.buildActivity(MainActivity.class));
        Intent events = click(activity, R.id.buttonEventos);
        assertEquals(EventListFragment.class.getName(), events.getStringExtra("FRAGMENT_CLASS_NAME"));
        // The plain events button passes no arguments, while the all-events button passes
        // TIPO_EVENTO as -1.
        assertNull(events.getBundleExtra("FRAGMENT_ARGS"));
        assertEquals(-1, click(activity, R.id.buttonTodosEventos).getBundleExtra("FRAGMENT_ARGS").getInt("TIPO_EVENTO"));
        assertEquals(ColorsFragment.class.getName(), click(activity, R.id.buttonColors).getStringExtra("FRAGMENT_CLASS_NAME"));
        assertEquals(SettingsFragment.class.getName(), click(activity, R.id.buttonAjustes).getStringExtra("FRAGMENT_CLASS_NAME"));
        assertEquals(HelpFragment.class.getName(), click(activity, R.id.gotoHelp).getStringExtra("FRAGMENT_CLASS_NAME"));
        // The drawer screens open with the app's own enter animation.
        assertEquals(R.anim.anim_activity_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(BackupCloudDriveActivity.class.getName(), click(activity, R.id.viewGoogleDriveSync).getComponent().getClassName());

        click(activity, R.id.buttonSobre);
        // The about dialog is found by its fragment tag; its view is a single TextView that starts
        // with the version line.
        AboutDialogFragment about = (AboutDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SobreDialogFragment");
        TextView version = (TextView) shadowOf((AlertDialog) about.getDialog()).getView();
        assertTrue(version.getText().toString().startsWith("Version 1.0 ("));

        click(activity, R.id.vNotifyPerm);
        // The notification row requests POST_NOTIFICATIONS as the first permission of its request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    private ContainerFragmentsActivity host(Class<? extends Fragment> screen, Bundle args) {
        // SHOW_TRANSITIONS false is what lets the back test check that finishing skips the back-in
        // animation.
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(app, screen.getName(), args);
        intent.putExtra("SHOW_TRANSITIONS", false);
        ContainerFragmentsActivity activity = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void hostBuildsNamedFragmentAndHandlesBack() {
        Bundle args = new Bundle();
        args.putString("origin", "drawer");
        ContainerFragmentsActivity activity = host(HelpFragment.class, args);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HelpFragment);
        assertEquals("drawer", shown.getArguments().getString("origin"));

        // A veto that returns true consumes back, so the activity stays open.
        activity.setBackVeto(() -> true);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.setBackVeto(() -> false);
        // Pushing a ColorsFragment onto the back stack lets the first handleBack pop back to
        // HelpFragment; the second, with nothing left to pop, finishes the activity.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ColorsFragment()).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        ((ToolbarHost) activity).handleBack();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
        assertFalse(activity.isFinishing());
        ((ToolbarHost) activity).handleBack();
        assertTrue(activity.isFinishing());
        // With transitions off, finishing does not apply the back-in animation.
        assertNotEquals(R.anim.anim_activity_back_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void colourPickedIsThemeOfScreensAndMainScreen() {
        ContainerFragmentsActivity colors = host(ColorsFragment.class, null);
        GridView grid = colors.findViewById(R.id.list);
        // Picks the third colour in the grid, the orange expected below, which is saved as the
        // theme's primary colour as soon as it is picked.
        grid.performItemClick(grid, 2, 2);
        int orange = 0xFFFB5607;
        assertEquals(orange, MainActivity.getThemeSettings(colors).getPrimaryColor());
        assertEquals(orange, ((ColorDrawable) colors.findViewById(R.id.toolbar).getBackground()).getColor());
        // The status bar takes the darker shade ColorUtils.darken computes from the same colour.
        assertEquals(ColorUtils.darken(orange), colors.getWindow().getStatusBarColor());

        // A main screen started after the pick uses the colour for its tab text, app bar, Drive
        // row and status bar.
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        TabLayout tabs = main.findViewById(R.id.list_sliding_tabs);
        assertEquals(orange, tabs.getTabTextColors().getDefaultColor());
        assertEquals(ColorUtils.darken(orange), main.getWindow().getStatusBarColor());
        for (int bar : new int[]{R.id.appbar, R.id.viewGoogleDriveSync})
            assertEquals(orange, ((ColorDrawable) main.findViewById(bar).getBackground()).getColor());
        // A newly hosted screen reads the saved colour too, so the theme holds across screens.
        ContainerFragmentsActivity help = host(HelpFragment.class, null);
        assertEquals(ColorUtils.darken(orange), help.getWindow().getStatusBarColor());
        assertEquals(orange, ((ColorDrawable) help.findViewById(R.id.toolbar).getBackground()).getColor());

        help.findViewById(R.id.help_page).performClick();
        // One URL-safe line: no line break cuts the query.
        String page = shadowOf(help).getNextStartedActivity().getDataString();
        assertTrue(page, page.matches("https://help-center\\.example\\?q=[A-Za-z0-9_=-]+"));
        // The device info row stays hidden on this screen.
        assertEquals(View.GONE, help.findViewById(R.id.help_device).getVisibility());
    }
}
