/*
 * Shows the platform date and time picker dialogs for a CalendarDate and reports the choice
 * through a ResultCallback. Each picker works on a copy built from the target's millisecond value,
 * so the caller's object is left unchanged and the callback receives the copy with the picked
 * fields set. showDateThenTime chains the two: the date result becomes the starting value of the
 * time picker, and only the time result reaches the caller.
 */
package task.reminder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Holds only static helpers; being abstract keeps it from being instantiated.
 */
public abstract class DateTimePickers {

    public static void showDate(Context context, CalendarDate target, ResultCallback callback) {
        showDatePicker(context, target, callback);
    }
    private static void showDatePicker(Context context, final CalendarDate target, final ResultCallback callback) {
        final CalendarDate picked = new CalendarDate(target.getTimeInMillis());
        final DatePickerDialog picker = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    private boolean done;
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // only the first reported choice is used
                        if (done) {
                            return;
                        }

                        done = true;
                        // The month comes back in the same numbering that getMonth fed to the
                        // dialog, so both sides must share DatePicker's 0-11 range.
                        picked.setDate(year, month, dayOfMonth);
                        callback.onResult(picked);
                    }
                },
                picked.getYear(),
                picked.getMonth(),
                picked.getDayOfMonth());
        picker.show();
    }

    /**
     * If either dialog is dismissed without a choice, its listener never fires and the caller's
     * callback is not called. Example: a target of 5 March 09:00, then picking 7 March and 14:30,
     * gives the callback 7 March 14:30.
     */
    public static void showDateThenTime(final Context context, CalendarDate target, final ResultCallback callback) {
        showDate(context, target, new ResultCallback() {
            public void onDatePicked(CalendarDate result) {
                showTimePicker(context, result, new ResultCallback() {
                    public void onTimePicked(CalendarDate result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onResult(Object value) {
                        onTimePicked((CalendarDate) value);
                    }
                });
            }

            @Override
            public void onResult(Object value) {
                onDatePicked((CalendarDate) value);
            }
        });
    }
    public static void showTimePicker(Context context, CalendarDate target, ResultCallback callback) {
        showTimePickerDialog(context, target, callback);
    }
    private static void showTimePickerDialog(Context context, final CalendarDate target, final ResultCallback callback) {
        final CalendarDate picked = new CalendarDate(target.getTimeInMillis());
        boolean is24HourView = DateFormats.is24HourFormat(context);
        TimePickerDialog dialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    private boolean done;
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // only the first reported choice is used
                        if (done) {
                            return;
                        }

                        done = true;
                        // Only hour and minute change here; every other field copied from the
                        // target keeps its value.
                        picked.setHourOfDay(hourOfDay);
                        picked.setMinute(minute);
                        callback.onResult(picked);
                    }
                },
                picked.getHourOfDay(), picked.getMinute(), is24HourView);
        dialog.show();
    }
}
