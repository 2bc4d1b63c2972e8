/*
 * Shows one chosen note in each notes widget. addWidget asks the launcher to pin a widget with a
 * broadcast callback that carries the note id. When that ACTION_SHOW_NOTE broadcast arrives with
 * the new widget id, onReceive stores widget id to note id in the WIDGET_NOTES preferences and
 * redraws that widget. onUpdate reads all notes once and, for each widget, draws the no-note state
 * and then the matching note's title, HTML content, color and a tap into the editor. canAddWidget
 * applies the free limit, and updateWidgets redraws every placed widget.
 */
package com.bratavio.taskagenda.Widgets.WidgetNotes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;

import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.BancoDados.BDNote;
import com.bratavio.taskagenda.Fragments.Notes.CadEditNotes.NoteEditFragment;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;

import java.util.List;

import app.reminder.BillingManager;
import features.FeatureFlags;
import model.Note;
import task.reminder.FragmentUtils;

/**
 * A home-screen widget showing one note in its colour; a tap opens it in the note editor. Each
 * widget's note id is kept under the widget id.
 */
public class WidgetNotesProvider extends AppWidgetProvider {
    /**
     * The pin callback's action; onReceive acts on it only when the intent also carries a widget
     * id.
     */
    private static final String ACTION_SHOW_NOTE = "com.bratavio.taskagenda.ACTION_SHOW_NOTE";
    /**
     * Without remove_ads, at most this many notes widgets (PremiumDialogLauncher.showNotesWidgetLimitPrompt).
     */
    private static final int FREE_LIMIT = 2;

    /**
     * An explicit intent to this provider, so the broadcast reaches it directly.
     */
    public static Intent createActionIntent(Context context, String action) {
        return new Intent(context, WidgetNotesProvider.class).setAction(action);
    }

    /**
     * placed: the widget asked about is already on the home screen and among those counted.
     */
    public static boolean canAddWidget(Context context, boolean placed) {
        // With two widgets placed: placed false gives 2 - 0 < 2, false; placed true gives 2 - 1 <
        // 2, true.
        int count = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetNotesProvider.class)).length;
        return BillingManager.hasRemoveAds(context) || count - (placed ? 1 : 0) < FREE_LIMIT;
    }

    /**
     * Asks the launcher to pin a widget; once placed, it shows the note.
     */
    public static void addWidget(Context context, Note note) {
        // Stored as a long extra and read back with getLongExtra.
        Intent intent = createActionIntent(context, ACTION_SHOW_NOTE).putExtra("NOTE_ID", note.getId());
        // A request code from the note id keeps a separate callback per note. The flag is mutable
        // so the widget id extra added when the widget is placed reaches onReceive.
        PendingIntent callback = PendingIntent.getBroadcast(context, (int) note.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        FeatureFlags.requestPin(context, WidgetNotesProvider.class, new Bundle(), callback);
    }

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new WidgetNotesProvider().onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetNotesProvider.class)));
    }

    /**
     * Keys are widget ids as strings, and values are note ids.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("WIDGET_NOTES", Context.MODE_PRIVATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first, so the standard widget broadcasts still reach onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (ACTION_SHOW_NOTE.equals(intent.getAction()) && widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // A missing NOTE_ID is stored as 0.
            prefs(context).edit().putLong(String.valueOf(widgetId), intent.getLongExtra("NOTE_ID", 0)).apply();
            // Redraws only the new widget, not all of them.
            onUpdate(context, AppWidgetManager.getInstance(context), new int[]{widgetId});
        } else if ("org.sample.planner_ACTION_MINIMIZE_APP".equals(intent.getAction())) {
            // Sent once a widget is pinned from settings: the home screen shows it.
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {
        List<Note> notes = new BDNote(context).list();
        for (int widgetId : widgetIds) {
            // 0 when the widget has no stored note, which leaves the no-note view unless a note's
            // id is 0.
            long noteId = prefs(context).getLong(String.valueOf(widgetId), 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_notes);
            // The note's own texts and tap, set after these, replace them.
            WidgetSingleEventProvider.showNoItem(context, views, widgetId, R.string.widget_no_note);
            for (Note note : notes) {
                if (note.getId() == noteId) {
                    views.setTextViewText(R.id.widget_title, note.getTitle());
                    // Note content is stored as HTML and shown here as styled text.
                    views.setTextViewText(R.id.widget_text, Html.fromHtml(note.getContent(), Html.FROM_HTML_MODE_LEGACY));
                    // RemoteViews sets the root background color by calling setBackgroundColor by
                    // name.
                    views.setInt(R.id.widget_root, "setBackgroundColor", note.getColor());
                    Intent open = ContainerFragmentsActivity.createFragmentIntent(context,
                            NoteEditFragment.class.getName(), NoteEditFragment.createEditArguments(note));
                    // The widget id as request code keeps each widget's tap, and the note
                    // arguments it carries, separate.
                    views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, widgetId, open,
                            FragmentUtils.getPendingIntentFlags()));
                }
            }
            // Pushed even when no note matched, so a widget whose note was deleted shows the
            // no-note state.
            manager.updateAppWidget(widgetId, views);
        }
    }
}
