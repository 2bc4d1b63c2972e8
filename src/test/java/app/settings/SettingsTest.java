/*
 * Drives the settings screen, the data screen and the Drive backup screen under Robolectric. Each
 * fragment is hosted in ContainerFragmentsActivity the way the app hosts it. The tests check
 * stored settings, started intents, dialogs, toasts and the number of events in the database.
 * Helpers insert events through EventActions and count events within thirty days either side of
 * today. They also drain the main looper after each click, so work posted by that click has run
 * before an assertion reads its result. The account name a test sets is cleared after it, so
 * sign-in state does not carry into the next test.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.Backup.BackupCloudDriveActivity;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import app.reminder.BackupHelper;
import app.reminder.BackupSettings;
import app.reminder.EventActions;
import database.EventQueries;
import model.Event;
import model.EventData;
import model.EventTime;
import task.reminder.CalendarDate;
import task.reminder.FileUtils;

/**
 * Settings, the data screen and the Google Drive backup, opened as the app opens them, on events
 * entered here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Robolectric application, set before every test; the helpers pass it as the context for
     * inserts, queries and settings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Clears any account name a test set, so the next test starts with none; tests that never
        // set one are unaffected.
        GoogleSignIn.setAccountName(null);
    }

    /**
     * Inserts an event at 9:30 on today plus dayOffset days, with type id "1", and returns it; the
     * tests only use offsets of one or two days, so eventCount sees every event added this way.
     */
    private Event add(String title, int dayOffset) {
        Event event = new Event();
        event.setTitle(title);
        event.setData(new CalendarDate().addDays(dayOffset).toEventData());
        event.setTime(new EventTime(9, 30));
        event.setTypeId("1");
        EventActions.insertEvent(app, event, false);
        return event;
    }

    private int eventCount() {
        // Counts events dated from 30 days before to 30 days after today, the window every count
        // assertion in this class is measured over.
        return EventQueries.loadBetween(app, new CalendarDate().addDays(-30).toEventData(),
                new CalendarDate().addDays(30).toEventData()).size();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so the dialogs, list refreshes and
        // started activities that a click posts exist before assertions look for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContainerFragmentsActivity open(Class<? extends Fragment> screen) {
        // Builds the same intent the app uses to host a fragment by class name, with no arguments;
        // setup() then creates, starts and resumes the activity, and idling attaches the
        // fragment's views.
        Intent intent = ContainerFragmentsActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), screen.getName(), null);
        ActivityController<ContainerFragmentsActivity> controller = Robolectric.buildActivity(ContainerFragmentsActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static AlertDialog click(AlertDialog dialog, int button) {
        // Presses the button and lets its handlers run, then returns the newest alert dialog; when
        // the button opens a follow-up dialog, as the rate dialog's negative button does, the
        // follow-up is what comes back.
        dialog.getButton(button).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int placed(Class provider) {
        // Number of widget ids the shadowed AppWidgetManager has bound to the provider, which is
        // how granted pin requests are observed.
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, provider)).length;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weekStartAndLikeRowsStoreTheAnswerAndShowIt() {
        ContainerFragmentsActivity activity = open(SettingsFragment.class);
        String[] options = activity.getResources().getStringArray(R.array.week_start_entries);

        activity.findViewById(R.id.btn_week_day).performClick();
        // The week-start chooser offers two entries; picking item 1 must store the Monday flag and
        // show entry 1 of week_start_entries, so the array order and the stored flag have to
        // agree.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(ApplicationImpl.getInstance().getSettingsStore().isWeekStartMonday(app));
        assertEquals(options[1], text(activity, R.id.tv_week_label));

        // Each pass reopens the rating dialog. The heart choice stores the circle event marker as
        // on and the thumb choice stores it as off. The label text and the drawable of img_heart
        // follow the same choice. Thumb runs first, so the two passes store opposite values in
        // turn.
        for (int button : new int[]{R.id.btn_thumb, R.id.btn_heart}) {
            activity.findViewById(R.id.btn_rating).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(button).performClick();
            boolean liked = button == R.id.btn_heart;
            assertEquals(liked, BackupSettings.isCircleEventMarker());
            assertEquals(activity.getString(liked ? R.string.rating_positive_label : R.string.rating_negative_label),
                    text(activity, R.id.tv_rating_label));
            assertEquals(liked ? R.drawable.heart_red : R.drawable.thumbs_down,
                    shadowOf(((ImageView) activity.findViewById(R.id.img_heart)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void widgetChooserPinsEachWidgetUntilTheFreeLimit() {
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        ContainerFragmentsActivity activity = open(SettingsFragment.class);
        // One multi-event request, four single-event requests and three notes requests. The counts
        // below show that single-event pins stop at three and notes pins at two. The last, refused
        // notes request leaves the limit dialog, whose title is formatted with 2, as the latest
        // dialog.
        int[] chooser = {R.id.btn_multi_event, R.id.btn_single_evento, R.id.btn_single_evento, R.id.btn_single_evento,
                R.id.btn_single_evento, R.id.btn_notes, R.id.btn_notes, R.id.btn_notes};
        for (int button : chooser) {
            activity.findViewById(R.id.btn_widget).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
            idle();
        }
        assertEquals(1, placed(WidgetEventosProvider.class));
        assertEquals(3, placed(WidgetSingleEventProvider.class));
        assertEquals(2, placed(WidgetNotesProvider.class));
        assertEquals(String.format(activity.getString(R.string.limit_reached_title), 2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // After a refused request the app also starts an intent in the home category, read from
        // the application's queue of started activities.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());

        // Storing remove_ads as true lifts the limit, so one more notes request is pinned and the
        // notes count goes from two to three.
        ApplicationImpl.getInstance().getSettingsStore().put(app, "remove_ads", true, Boolean.class);
        activity.findViewById(R.id.btn_widget).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_notes).performClick();
        idle();
        assertEquals(3, placed(WidgetNotesProvider.class));
    }

    @Test
    public void otherRowsOpenTheirScreensAndTheRateDialogChainsToShare() {
        ContainerFragmentsActivity activity = open(SettingsFragment.class);
        activity.findViewById(R.id.btn_data).performClick();
        // Each row starts ContainerFragmentsActivity with the target class name in
        // FRAGMENT_CLASS_NAME; getNextStartedActivity pops the queue, so each assertion reads the
        // intent of the click just before it.
        assertEquals(DataFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));
        activity.findViewById(R.id.btn_notifications).performClick();
        assertEquals(NotificationsFragment.class.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("FRAGMENT_CLASS_NAME"));
        activity.findViewById(R.id.btn_contact).performClick();
        // The contact row wraps its mail intent in EXTRA_INTENT, as a chooser intent does; the
        // wrapped data string is exactly mailto: with no address after it.
        Intent contact = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", contact.getDataString());

        activity.findViewById(R.id.btn_gostou_app).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_app_message_title), shadowOf(rate).getTitle().toString());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details"));

        activity.findViewById(R.id.btn_gostou_app).performClick();
        // On a second rate dialog the negative button does more than close it: it opens the share
        // dialog, which click returns as the newest dialog, and that dialog's positive button
        // starts a wrapped ACTION_SEND intent.
        AlertDialog share = click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.share_message_title), shadowOf(share).getTitle().toString());
        click(share, DialogInterface.BUTTON_POSITIVE);
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
    }

    @Test
    public void dataScreenBacksUpDeletesAllAfterConfirmingAndRestoresADatabaseOrJsonBackup() throws Exception {
        add("Dentist", 1);
        add("Review", 2);
        // A JSON backup is written into the backup folder before the screen opens, so the list
        // shows it next to the database backup made below.
        try (FileWriter writer = new FileWriter(new File(FileUtils.getBackupDir(), "old.json"))) {
            writer.write("{\"events\":[{\"title\":\"From JSON\",\"typeId\":\"1\",\"data\":{\"year\":2030,\"month\":1,\"day\":5}}]}");
        }
        ContainerFragmentsActivity activity = open(DataFragment.class);
        ListView backups = activity.findViewById(R.id.list_backups);

        activity.findViewById(R.id.btn_backup_now).performClick();
        // After one manual backup the list holds two files: the .tsk2 database backup at position
        // 1 and the JSON file at position 0, the order the item clicks further down rely on.
        assertEquals(2, backups.getAdapter().getCount());
        View row = backups.getAdapter().getView(1, null, backups);
        assertTrue(((TextView) row.findViewById(android.R.id.text1)).getText().toString().endsWith(".tsk2"));
        // Each row also shows a second line of text in text2, which must not be empty.
        assertFalse(((TextView) row.findViewById(android.R.id.text2)).getText().toString().isEmpty());

        // Delete all asks first: the negative answer keeps both events, and the positive answer
        // removes them.
        activity.findViewById(R.id.btn_delete_all).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, eventCount());
        activity.findViewById(R.id.btn_delete_all).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, eventCount());

        // Restoring the database backup brings back the two events it was taken with; the position
        // picks the file, and the row view passed in is only the clicked view.
        backups.performItemClick(row, 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, eventCount());
        // Restoring the JSON file inserts its single event, looked up here by loading that event's
        // own day.
        backups.performItemClick(row, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("From JSON", ((Event) EventQueries.loadForDay(app, new EventData(2030, 1, 5)).get(0)).getTitle());
    }

    @Test
    public void restoringAFileThatIsNotABackupShowsTheFailureAndKeepsTheData() throws Exception {
        add("Dentist", 1);
        // Exports a full database backup that holds only Dentist and keeps its first 3000 bytes,
        // so the copy has the right extension but an incomplete body; Arrays.copyOf pads with zero
        // bytes if the export is shorter.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(BackupHelper.exportDatabase(app, "good").toPath()), 3000);
        File dir = FileUtils.getBackupDir();
        // The loop below expects the cut copy and the text file at list positions 0 and 1 and the
        // full export at position 2.
        Files.write(new File(dir, "zz_cut.tsk2").toPath(), cut);
        Files.write(new File(dir, "zzz.txt").toPath(), "not a backup".getBytes());
        // Added after the export, so a good restore of that export drops the count from two to
        // one, while a failed restore leaves two.
        add("Review", 2);
        GoogleSignIn.setAccountName("ana@example.com");
        GoogleSignIn.signIn(app);
        // The Drive account's files are read from a folder under files/drive named after the
        // account, so the cut copy placed here is what a Drive restore fetches.
        File driveFolder = new File(app.getFilesDir(), "drive/ana@example.com");
        driveFolder.mkdirs();
        Files.write(new File(driveFolder, "zz.tsk2").toPath(), cut);
        ListView backups = open(DataFragment.class).findViewById(R.id.list_backups);
        BackupCloudDriveActivity drive = Robolectric.buildActivity(BackupCloudDriveActivity.class).setup().get();

        for (int position = 0; position < 3; position++) {
            backups.performItemClick(null, position, position);
            click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            // Positions 0 and 1 must fail with the backup_failed toast and keep both events;
            // position 2 shows backup_restored and leaves the single exported event.
            assertEquals(app.getString(position < 2 ? R.string.backup_failed : R.string.backup_restored),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(position < 2 ? 2 : 1, eventCount());
        }
        // The cut copy on Drive fails the same way and leaves the one restored event in place.
        drive.findViewById(R.id.btn_drive_restore).performClick();
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, eventCount());
    }

    @Test
    public void driveScreenFromTheDrawerSignsInBacksUpAndRestores() {
        add("Dentist", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The drawer's Drive row starts the backup activity, and that same intent is reused to
        // open it as the app would.
        main.get().findViewById(R.id.viewGoogleDriveSync).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        BackupCloudDriveActivity drive = Robolectric.buildActivity(BackupCloudDriveActivity.class, intent).setup().get();
        // Backup stays disabled until an account is signed in.
        assertFalse(drive.findViewById(R.id.btn_drive_backup).isEnabled());

        // With no account name set, sign-in does not succeed and the logged flag stays false; once
        // a name is set, the same button logs in and shows the account.
        drive.findViewById(R.id.btn_drive_sign_in).performClick();
        assertFalse(BackupSettings.isBackupUserLogged());
        GoogleSignIn.setAccountName("ana@example.com");
        drive.findViewById(R.id.btn_drive_sign_in).performClick();
        assertTrue(BackupSettings.isBackupUserLogged());
        assertEquals("ana@example.com", text(drive, R.id.tv_drive_account));

        drive.findViewById(R.id.btn_drive_backup).performClick();
        // A Drive backup stamps the last backup time; clearAllData then empties the database, so
        // the restore must bring the one event back.
        assertTrue(BackupSettings.getLastBackupTime() > 0);
        BackupHelper.clearAllData(app);
        drive.findViewById(R.id.btn_drive_restore).performClick();
        assertEquals(1, eventCount());

        // The switch starts on, so one click turns auto backup off.
        drive.findViewById(R.id.switch_auto_backup).performClick();
        assertFalse(BackupSettings.isAutoBackup());
        // After a stop and a start, the header must show the last-synchronization prefix and not
        // the never text, since a backup has now been made.
        main.stop().start();
        idle();
        String status = text(main.get(), R.id.textViewBackupTs);
        assertTrue(status.startsWith(app.getString(R.string.google_drive_last_synchronization)));
        assertFalse(status.contains(app.getString(R.string.google_drive_never)));
    }

    @Test
    public void autoBackupRunsWhenOnAndTheLastBackupIsADayOld() throws Exception {
        add("Dentist", 1);
        GoogleSignIn.setAccountName("ana@example.com");
        GoogleSignIn.signIn(app);
        // Signed in with the logged flag set, so the worker has an account to back up to.
        BackupSettings.setBackupUserLogged(true);
        // Opening both screens must leave a single scheduled alarm, not one per screen.
        open(SettingsFragment.class);
        open(DataFragment.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm's PendingIntent is fired by hand below instead of waiting for the schedule.
        ShadowAlarmManager.ScheduledAlarm worker = alarms.getScheduledAlarms().get(0);

        // dayAgo is exactly INTERVAL_DAY, 86,400,000 ms, before now; adding 60,000 ms leaves the
        // last backup one minute short of a day.
        long dayAgo = System.currentTimeMillis() - AlarmManager.INTERVAL_DAY;
        // auto backup off, then on with the last backup under a day old, then a day old
        Object[][] runs = {{false, dayAgo, false}, {true, dayAgo + 60_000, false}, {true, dayAgo, true}};
        // Each row sets the switch and the last backup time, fires the alarm, and expects the
        // stored time to change only when a backup ran: switch off with a day-old backup gives
        // none, switch on a minute short gives none, and switch on with a day-old backup gives
        // one.
        for (Object[] run : runs) {
            BackupSettings.setAutoBackup((Boolean) run[0]);
            BackupSettings.setLastBackupTime((Long) run[1]);
            worker.operation.send();
            idle();
            assertEquals(run[2], BackupSettings.getLastBackupTime() != (Long) run[1]);
        }
        // Only the third run backed up, so the Drive folder holds one file.
        assertEquals(1, new File(app.getFilesDir(), "drive/ana@example.com").list().length);
    }
}
