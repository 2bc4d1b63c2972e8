/*
 * Edits the reminders of one event. Each reminder is either a number of minutes before the event's
 * date-time or an absolute date-time, and carries a notification or alarm mode. Reminders live in
 * a sorted set, and each owns one inflated row in the container; every add reattaches the rows in
 * set order. New reminders come from a two-item mode list or a custom sheet of minute presets,
 * optionally followed by the date-then-time pickers, and return through ReminderCallback.
 * loadRecords and toRecords convert from and to EventReminder.
 */
package task.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import model.EventReminder;
import listeners.ClickListener;

/**
 * Only reminders and alertMode are serialized; the other fields are transient and come back with
 * default values after deserialization.
 */
public class ReminderEditor implements Serializable {

    /**
     * Being final and initialized with literals, these are compile-time constants, which is what
     * lets Reminder.describe use them as switch case labels.
     */
    private final transient String minutesType = "TIPO_MINUTOS_ANTES";
    private final transient String dateType = "TIPO_DATA_HORA";
    private transient CalendarDate pickedDateTime;
    private transient CalendarDate defaultDateTime;
    /**
     * Preset minute offsets for the custom sheet: a null entry means pick a date-time, and -1
     * means the fixed set 0, 15, 30, 60 and 120. This array must be non-null whenever the custom
     * sheet is shown.
     */
    private transient Integer[] minuteOptions;
    private transient boolean customDialog;
    /**
     * Reminder count at which the add button stops opening the dialog; setLimit replaces it.
     */
    private transient int maxCount = 500;
    private transient View rootView;
    private transient Context context;
    private transient ResultCallback changeListener;
    /**
     * Ordered by Reminder.compareTo, so minute reminders precede date reminders. Two reminders
     * whose values compare equal count as one element, whatever their mode.
     */
    private Set reminders = new TreeSet();
    private transient ViewGroup container;
    /**
     * Current alert mode. It starts from the stored default setting and is overwritten by each
     * dialog and by each tap on a mode box.
     */
    private String alertMode;
    private transient ResultCallback overflowListener;

    public ReminderEditor(Context context, View rootView) {
        this(context, rootView, null, false);
    }
    public ReminderEditor(Context context, View rootView, Integer[] minuteOptions, boolean customDialog) {
        this.context = context;
        this.rootView = rootView;
        this.minuteOptions = minuteOptions;
        this.customDialog = customDialog;
        this.alertMode = (String) ApplicationImpl.getInstance().getSettingsStore().get(context, "KEY_TIPO_LEMBRETE_PADRAO_MODO_ALERTA", "MODO_ALERTA_NOTIFICACAO", String.class);
        container = rootView.findViewById(R.id.llEditRows);
    }
    /**
     * Maps only the two known EventReminder types; for any other type, type and value stay null
     * while mode is still copied.
     */
    private Reminder toReminder(EventReminder value) {
        Reminder reminder = new Reminder();
        if ("TIPO_MINUTOS_ANTES".equals(value.getType())) {
            reminder.type = minutesType;
            reminder.value = value.getMinutesBefore();
        } else if ("TIPO_TIME_EM_MILLISSEG".equals(value.getType())) {
            reminder.type = dateType;
            reminder.value = value.getTimeMillis();
        }
        reminder.mode = value.getAlertMode();
        return reminder;
    }
    /**
     * Example: 60 gives "1" plus the singular hour word, while 90 falls through to "90" plus the
     * plural minute word. null and -1 give the custom and all labels used by the sheet.
     */
    private String formatMinutes(Integer value) {
        if (value == null) {
            return context.getString(R.string.reminder_custom);
        } else if (value == -1) {
            return context.getString(R.string.reminder_all);
        } else if (value == 0) {
            return context.getString(R.string.reminder_atTime);
        } else if (value == 1) {
            return value + " " + context.getString(R.string.minuteSingular);
        } else if (value == 60) { // 1 hour
            return "1 " + context.getString(R.string.hourSingular);
        } else if (value == 120) { // 2 hours
            return "2 " + context.getString(R.string.hourPlural);
        } else if (value == 180) { // 3 hours
            return "3 " + context.getString(R.string.hourPlural);
        } else if (value == 1440) { // 1 day
            return "1 " + context.getString(R.string.daySingular);
        } else {
            return value + " " + context.getString(R.string.minutePlural);
        }
    }
    /**
     * Labels follow minuteOptions order, so a list position indexes straight back into
     * minuteOptions in the item click handler.
     */
    private List buildMinuteLabels() {
        List result = new ArrayList();
        for (Integer o : minuteOptions) {
            result.add(formatMinutes(o));
        }
        return result;
    }
    /**
     * Treats getDayOfWeek as 1-based and getMonth as 0-based when indexing the string arrays.
     */
    private String formatDateTime(CalendarDate value) {
        String[] months = context.getResources().getStringArray(R.array.months);
        String[] daysOfWeek = context.getResources().getStringArray(R.array.daysOfWeek);
        return String.format("%s, %d %s %d - %s",
                daysOfWeek[value.getDayOfWeek() - 1], value.getDayOfMonth(),
                months[value.getMonth()], value.getYear(),
                DateFormats.formatTime(context, value.getHourOfDay(), value.getMinute(), "h"));
    }

    /**
     * Stores the picked date-time so later dialogs start from it through resolveDateTime, then
     * hands the caller a single absolute reminder.
     */
    private void pickDateTimeThen(CalendarDate start, final ReminderCallback callback, final String mode) {
        DateTimePickers.showDateThenTime(context, start, new ResultCallback() {
            public void onPicked(CalendarDate dateTime) {
                pickedDateTime = dateTime;
                callback.onResult(Arrays.asList(new Reminder(dateType, dateTime.getTimeInMillis(), mode)));
            }

            @Override
            public void onResult(Object value) {
                onPicked((CalendarDate) value);
            }
        });
    }
    /**
     * Sets alertMode to the given starting mode before showing anything. In the plain dialog, the
     * chosen mode goes straight to the date and time pickers; in the custom sheet, a tapped minute
     * preset ends the flow. Dismissing a dialog without a choice leaves the callback uncalled.
     */
    final void showReminderDialog(final CalendarDate start, final ReminderCallback callback, String initialMode) {
        this.alertMode = initialMode;

        if (customDialog == false) {
            new AlertDialog.Builder(context).
                    setItems(new String[] { context.getString(R.string.modoAlertaNotificacao), context.getString(R.string.modoAlertaAlarme) }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item list has exactly two entries, so which is 0 or 1 and mode is set
                    // before use.
                    String mode = null;
                    switch (which) {
                        case 0:
                            mode = "MODO_ALERTA_NOTIFICACAO";
                            break;
                        case 1:
                            mode = "MODO_ALERTA_ALARME";
                            break;
                    }

                    pickDateTimeThen(start, callback, mode);
                }
            }).show();
        }
        else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View sheetView = LayoutInflater.from(context).inflate(R.layout.reminder_sheet, null);
            dialogBuilder.setView(sheetView);
            final ViewGroup notifyBox = sheetView.findViewById(R.id.boxNotificacao);
            final ViewGroup alarmBox = sheetView.findViewById(R.id.boxAlarme);

            final ImageView ivCategoryImage = sheetView.findViewById(R.id.ivCategoryImage);

            // highlights the box of the selected alert mode
            Runnable styleModeBox = new Runnable() {
                private TextView notifyTitle;
                private TextView alarmTitle;
                private View alarmIndicator;
                {
                    notifyTitle = notifyBox.findViewById(R.id.tvTituloNotificacao);
                    alarmTitle = alarmBox.findViewById(R.id.tvTituloAlarme);
                    alarmIndicator = alarmBox.findViewById(R.id.ivImage);
                }
                @Override
                public void run() {
                    int colorAccent = MainActivity.getThemeSettings(context).getAccentColor();
                    GradientDrawable notificationBg = (GradientDrawable) notifyBox.getBackground();
                    GradientDrawable alarmBg = (GradientDrawable) alarmBox.getBackground();

                    // The category icon is tinted with the accent color on every run, whatever the
                    // mode.
                    ivCategoryImage.getDrawable().setColorFilter(colorAccent, PorterDuff.Mode.SRC_ATOP);

                    // A mode other than the two constants matches no case and leaves the boxes
                    // styled as before.
                    switch (alertMode) {
                        case "MODO_ALERTA_NOTIFICACAO":
                            notifyTitle.setTextColor(Color.WHITE);
                            alarmTitle.setTextColor(context.getResources().getColor(R.color.gray));
                            notifyTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            alarmTitle.setTypeface(Typeface.DEFAULT);
                            notificationBg.setColor(colorAccent);
                            alarmBg.setColor(0);
                            alarmIndicator.setVisibility(View.INVISIBLE);
                            notificationBg.setStroke(1, colorAccent);
                            alarmBg.setStroke(1, context.getResources().getColor(R.color.white));
                            break;
                        case "MODO_ALERTA_ALARME":
                            notifyTitle.setTextColor(context.getResources().getColor(R.color.gray));
                            alarmTitle.setTextColor(Color.WHITE);
                            notifyTitle.setTypeface(Typeface.DEFAULT);
                            alarmTitle.setTypeface(Typeface.DEFAULT_BOLD);
                            notificationBg.setColor(0);
                            alarmBg.setColor(colorAccent);
                            alarmIndicator.setVisibility(View.VISIBLE);
                            notificationBg.setStroke(1, context.getResources().getColor(R.color.white));
                            alarmBg.setStroke(1, colorAccent);
                            break;
                    }
                }
            };

            styleModeBox.run();
            alarmBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertMode = "MODO_ALERTA_ALARME";
                    styleModeBox.run();
                }
            });
            notifyBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertMode = "MODO_ALERTA_NOTIFICACAO";
                    styleModeBox.run();
                }
            });

            List labels = buildMinuteLabels();
            ArrayAdapter adapter = new ArrayAdapter(this.context, R.layout.toast_item);
            adapter.addAll(labels);

            ListView minutesMenu = sheetView.findViewById(R.id.lvTimes);
            minutesMenu.setAdapter(adapter);

            final AlertDialog sheetDialog = dialogBuilder.show();

            minutesMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    sheetDialog.dismiss();
                    // Example: with options {0, 15, null}, tapping the third row opens the date
                    // and time pickers, while tapping the second returns one reminder 15 minutes
                    // before.
                    Integer value = minuteOptions[position];
                    if (value == null) {
                        pickDateTimeThen(start, callback, alertMode);
                    } else if (value == -1) {
                        callback.onResult(Arrays.asList(
                                new Reminder(minutesType, 0, alertMode),
                                new Reminder(minutesType, 15, alertMode),
                                new Reminder(minutesType, 30, alertMode),
                                new Reminder(minutesType, 60, alertMode),
                                new Reminder(minutesType, 120, alertMode)
                        ));
                    } else {
                        callback.onResult(Arrays.asList(new Reminder(minutesType, value, alertMode)));
                    }
                }
            });
        }
    }
    /**
     * One reminder and its editor row. type is one of the two outer constants. value is an Integer
     * of minutes for minute reminders or a Long millisecond time for date reminders, as the casts
     * in describe require. v is the row set by addReminderRow or rebuildRows.
     */
    class Reminder implements Serializable, Comparable {

        String type;
        Number value;
        String mode;
        transient View v;

        public Reminder() {

        }
        public Reminder(String type, Number value, String mode) {
            this.type = type;
            this.value = value;
            this.mode = mode;
        }

        CalendarDate toDateTime() {
            if (dateType.equals(type)) {
                return new CalendarDate((Long) value);
            }
            return null;
        }
        /**
         * Returns an empty string for any non-null type other than the two constants.
         */
        String describe() {
            switch (type) {
                case minutesType:
                    return formatMinutes((Integer) value);
                case dateType:
                    return formatDateTime(new CalendarDate((Long) value));
            }
            return "";
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Reminder) {
                Reminder other = (Reminder) o;
                if (value instanceof Long && other.value instanceof Long)
                    return ((Long) value).compareTo((Long) other.value);
                if (value instanceof Integer && other.value instanceof Integer)
                    return ((Integer) value).compareTo((Integer) other.value);
                if (value instanceof Long)
                    return 1;
                return -1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Reminder) {
                Reminder other = (Reminder) obj;
                return type.equals(other.type) && value.equals(other.value);
            }
            return false;
        }
    }
    /**
     * Without a default date-time, the plain description is returned. Otherwise the firing time is
     * computed, and the whole text is struck through if that time is not after a newly created
     * CalendarDate. Example: a default of 10:00 with a 15-minute reminder gives 09:45 for that
     * comparison.
     */
    private CharSequence formatReminderLabel(Reminder source) {
        CharSequence description = source.describe();
        CalendarDate date = null;

        if (defaultDateTime == null)
            return description;

        if (dateType.equals(source.type)) {
            date = new CalendarDate((Long) source.value);
        }
        else if (minutesType.equals(source.type)) {
            date = new CalendarDate(defaultDateTime.getTimeInMillis());
            date.addMinutes(-((Integer) source.value));
        }
        if (date.compareTo(new CalendarDate()) <= 0) {
            SpannableString withStrike = new SpannableString(description);
            withStrike.setSpan(new StrikethroughSpan(), 0, withStrike.length(), 0);
            description = withStrike;
        }
        return description;
    }
    /**
     * Picks the pickers' starting value in priority order: the given date-time, then the last one
     * picked in this editor, then the default, then a new CalendarDate.
     */
    final CalendarDate resolveDateTime(CalendarDate dateTime) {
        if (dateTime != null)
            return dateTime;
        if (pickedDateTime != null)
            return pickedDateTime;
        if (defaultDateTime != null)
            return defaultDateTime;
        return new CalendarDate();
    }

    /**
     * Requires r.v to be attached to a parent. The set lookup goes through compareTo, so it
     * removes whichever element has an equal value.
     */
    final void removeReminder(Reminder r) {
        ViewGroup parent = (ViewGroup) r.v.getParent();
        parent.removeView(r.v);
        reminders.remove(r);
    }
    private void addReminderRow(final Reminder r) {

        final View editRow = LayoutInflater.from(context).inflate(R.layout.edit_item_row, container, false);
        editRow.findViewById(R.id.ivAlarmLocIndicator).setVisibility(
                (r.mode.equals("MODO_ALERTA_ALARME")) ? View.VISIBLE : View.INVISIBLE);
        final ImageView removeImage = editRow.findViewById(R.id.ivRemove);

        int colorAccent = MainActivity.getThemeSettings(context).getAccentColor();
        ViewUtils.tintDrawable(removeImage.getDrawable(), colorAccent);

        // The listener is cleared on the first tap, so a second tap during the fade cannot start
        // another removal of the same row.
        removeImage.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(final View v) {
                removeImage.setOnClickListener(null);
                FadeAnimation anim = new FadeAnimation(editRow, 0);
                anim.setAnimationListener(new FadeAnimation.SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation a) {
                        removeReminder(r);
                    }
                });
                anim.play(150);
            }
        });
        editRow.findViewById(R.id.tvRemind).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(final View v) {
                // Editing starts from the reminder's own date-time for date reminders, and
                // otherwise from the fallback chain in resolveDateTime.
                CalendarDate start = resolveDateTime(r.toDateTime());
                showReminderDialog(start, new ReminderCallback() {
                    @Override
                    public void onResult(List newReminders) {
                        // The edited reminder is replaced by whatever the dialog returns, which
                        // can be five reminders for the all preset.
                        removeReminder(r);
                        for (Reminder e : (List<Reminder>) newReminders) {
                            addReminder(e);
                        }
                    }
                }, r.mode);
            }
        });
        // Removing before adding matters: TreeSet.add keeps an existing equal-comparing element.
        // Without the removal, a reminder with the same value but a new mode and row would be
        // dropped, and the old row would stay on screen.
        r.v = editRow;
        reminders.remove(r);
        reminders.add(r);
        updateLabel(r);
        // All rows are detached and reattached in set order so the display stays sorted; each
        // reminder's existing row is reused, not inflated again.
        container.removeAllViews();
        for (Reminder e : (Set<Reminder>) reminders) {
            container.addView(e.v);
        }
    }
    /**
     * Adds the row and then notifies the change listener; loadRecords, by contrast, adds rows
     * without notifying.
     */
    final void addReminder(Reminder r) {
        addReminderAndNotify(r, true);
    }
    private void addReminderAndNotify(Reminder r, boolean notify) {
        addReminderRow(r);
        if (notify) {
            notifyChanged();
        }
    }
    private void updateLabel(Reminder r) {
        TextView label = r.v.findViewById(R.id.tvRemind);
        label.setText(formatReminderLabel(r));
    }
    private void refreshLabels() {
        for (Reminder r : (Set<Reminder>) reminders) {
            updateLabel(r);
        }
    }
    /**
     * Builds read-only rows: the remove button is hidden and no click listeners are attached. The
     * empty-state text is shown only when the set is empty.
     */
    public void rebuildRows() {
        container.removeAllViews();
        if (reminders.size() == 0) {
            rootView.findViewById(R.id.tvNoReminders).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.tvNoReminders).setVisibility(View.GONE);
        }
        for (Reminder r : (Set<Reminder>) reminders) {
            View row = LayoutInflater.from(context).inflate(R.layout.edit_item_row, container, false);
            row.findViewById(R.id.ivAlarmLocIndicator).setVisibility((r.mode.equals("MODO_ALERTA_ALARME")) ? View.VISIBLE : View.INVISIBLE);
            row.findViewById(R.id.ivRemove).setVisibility(View.GONE);
            r.v = row;
            container.addView(row);
            updateLabel(r);
        }
    }
    public void setupAddButton() {
        rootView.findViewById(R.id.ibAdd).setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                // Once the set holds maxCount reminders, the dialog is not opened; the optional
                // overflow listener is called with null instead.
                if (maxCount <= reminders.size()) {
                    if (overflowListener != null)
                        overflowListener.onResult(null);
                    return;
                }
                CalendarDate start = resolveDateTime(null);
                // The dialog starts from the editor's current alertMode, so the last mode chosen
                // carries over to the next add.
                showReminderDialog(start, new ReminderCallback() {
                    @Override
                    public void onResult(List newReminders) {
                        for (Reminder r : (List<Reminder>) newReminders) {
                            addReminder(r);
                        }
                    }
                }, alertMode);
            }
        });
    }
    /**
     * Replaces any existing change listener. The scroll is posted twice, deferring it by two
     * message-loop passes so rows added in this change can be laid out before scrolling to the
     * bottom.
     */
    public void scrollToEnd(final ScrollView scroll) {
        setChangeListener(new ResultCallback() {
            @Override
            public void onResult(Object data) {
                scroll.post(new Runnable() {
                    public void run() {
                        scroll.post(new Runnable() {
                            public void run() {
                                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Converts in set order: minute reminders come first in ascending order, then date reminders
     * by time. The type mapping is the reverse of toReminder.
     */
    public List toRecords() {
        List result = new ArrayList();

        for (Reminder r : (Set<Reminder>) reminders) {
            EventReminder e = new EventReminder();
            if (dateType.equals(r.type)) {
                e.setType("TIPO_TIME_EM_MILLISSEG");
                e.setTimeMillis((Long) r.value);
            }
            else if (minutesType.equals(r.type)) {
                e.setType("TIPO_MINUTOS_ANTES");
                e.setMinutesBefore((Integer) r.value);
            }
            e.setAlertMode(r.mode);
            result.add(e);
        }
        return result;
    }
    /**
     * Called only from addReminder and from addDefaultReminder when notify is set; removals, loads
     * and clear do not call it.
     */
    public void notifyChanged() {
        if (changeListener != null) {
            changeListener.onResult(null);
        }
    }
    public void clear() {
        reminders = new TreeSet();
        container.removeAllViews();
    }
    /**
     * A null list is ignored. Rows are added without notifying, and records whose values compare
     * equal collapse to the last one loaded.
     */
    public void loadRecords(List records) {
        if (records == null) {
            return;
        }

        for (EventReminder record : (List<EventReminder>) records) {
            addReminderRow(toReminder(record));
        }
    }
    /**
     * Labels are refreshed because the strike-through depends on the default date-time; every
     * reminder must already have its row.
     */
    public void setDefaultDateTime(CalendarDate defaultDateTime) {
        this.defaultDateTime = defaultDateTime;
        refreshLabels();
    }
    public void setChangeListener(ResultCallback changeListener) {
        this.changeListener = changeListener;
    }

    public void setCustomDialog(boolean customDialog) {
        this.customDialog = customDialog;
    }
    public void setLimit(int limit, ResultCallback onLimitExceed) {
        maxCount = limit;
        overflowListener = onLimitExceed;
    }

    /**
     * Adds a reminder 0 minutes before the event, using the current alert mode.
     */
    public void addDefaultReminder(boolean notify) {
        addReminderAndNotify(new Reminder(minutesType, 0, alertMode), notify);
    }

    /**
     * Receives the Reminder instances produced by one dialog flow.
     */
    interface ReminderCallback {

        void onResult(List results);
    }
}
