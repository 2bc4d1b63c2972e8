/*
 * Builds the settings screen. onCreateView inflates the layout, derives the toolbar colour from
 * the theme's primary colour (converted for the dark theme), and wires each row to a handler that
 * mostly opens another fragment or dialog and logs an analytics event. The rating and week-start
 * rows store a choice and redraw their labels at once through updateRatingView and
 * setupWeekStartButton. The widget row is hidden when pinning is unsupported; otherwise it offers
 * three widget kinds, two of them gated by canAddWidget with a premium prompt as the fallback.
 * onResume shows or hides the notifications row's ad container according to StatusChecks.
 */
package app.settings;

import app.premium.PremiumDialogLauncher;
import app.reminder.BackupSettings;
import app.reminder.StatusChecks;

import task.reminder.ColorUtils;
import task.reminder.FragmentUtils;
import task.reminder.ViewUtils;

import features.FeatureFlags;

import setup.DeviceUtils;

import analytics.Analytics;
import analytics.AnalyticsParams;


import listeners.ClickListener;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.bratavio.taskagenda.Activities.ContainerFragmentsActivity;
import com.bratavio.taskagenda.Activities.MainActivity;
import com.bratavio.taskagenda.R;
import com.bratavio.taskagenda.Widgets.WidgetEventos.WidgetEventosProvider;
import com.bratavio.taskagenda.Widgets.WidgetNotes.WidgetNotesProvider;
import com.bratavio.taskagenda.Widgets.WidgetSingleEvent.WidgetSingleEventProvider;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Arrays;

/**
 * Settings screen. Its rows are wired in onCreateView, and the click handlers read context and rootView,
 * which onCreateView sets.
 */
public class SettingsFragment extends Fragment {
    /**
     * Assigned in onCreateView. Every listener and helper below reads it, so none of them may run
     * before onCreateView.
     */
    Context context;
    private View rootView;
    /**
     * The notifications row. refreshBannerVisibility searches inside it for the ad container, so
     * it must be set by onCreateView first.
     */
    private View notificationsRow;

    /**
     * Run on each resume so that a change to StatusChecks.isEnabled made while the fragment was
     * paused shows up on return; the ad container must exist inside the notifications row or this
     * throws.
     */
    private void refreshBannerVisibility() {
        View banner = notificationsRow.findViewById(R.id.settings_ad_container);
        banner.setVisibility(StatusChecks.isEnabled(context) ? View.VISIBLE : View.GONE);
    }

    private void setupRatingButton(View ratingButton) {
        ratingButton.setOnClickListener(new ClickListener() {
            // Both answers store the choice through BackupSettings.setCircleEventMarker, redraw
            // the rating label and icon from the stored value, and close the dialog; the clicked
            // view is not used.
            class RatingResponder {
                private void rateYes(AlertDialog dialog, View view) {
                    BackupSettings.setCircleEventMarker(true);
                    updateRatingView();
                    dialog.dismiss();
                }

                private void rateNo(AlertDialog dialog, View view) {
                    BackupSettings.setCircleEventMarker(false);
                    updateRatingView();
                    dialog.dismiss();
                }
            }

            @Override
            public void handleClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with a null parent, so layout params on the dialog layout's root are
                // not applied; setView places it in the dialog instead.
                View dialogView = inflater.inflate(R.layout.dialog_gostou_app, null);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();

                RatingResponder handler = new RatingResponder();
                // The lambdas capture dialog so that either button can dismiss it after saving the
                // answer.
                dialogView.findViewById(R.id.btn_heart).setOnClickListener(view -> handler.rateYes(dialog, view));
                dialogView.findViewById(R.id.btn_thumb).setOnClickListener(view -> handler.rateNo(dialog, view));
                dialog.show();
            }
        });
    }

    private void setupDataButton(View dataButton) {
        dataButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                // Opens DataFragment by class name inside ContainerFragmentsActivity with no
                // arguments, then logs the click.
                ContainerFragmentsActivity.startFragmentActivity(getActivity(), DataFragment.class.getName(), null);
                Analytics.getInstance().logEvent("BUTTON_DADOS", new AnalyticsParams());
            }
        });
    }

    private void setupContactButton(View contactButton) {
        contactButton.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View view) {
                FragmentUtils.openContact(getActivity());
                Analytics.getInstance().logEvent("BUTTON_FALE_CONOSCO", new AnalyticsParams());
            }
        });
    }

    private void setupNotificationsButton(View notificationButton) {
        notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Follows the same pattern as the data row, opening NotificationsFragment.
                ContainerFragmentsActivity.startFragmentActivity(getActivity(), NotificationsFragment.class.getName(), null);
                Analytics.getInstance().logEvent("BUTTON_NOTIFICACOES", new AnalyticsParams());
            }
        });
    }

    /**
     * Keeps the options and the row so the nested choice listener can save the pick and rebuild
     * that same row's label and listener.
     */
    class WeekStartListener extends ClickListener {
        final SettingsFragment fragment;
        final String[] options;
        final View rowView;

        WeekStartListener(SettingsFragment fragment, String[] options, View rowView) {
            this.fragment = fragment;
            this.options = options;
            this.rowView = rowView;
        }

        @Override
        public void handleClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            // Only the first two entries are offered; index 1 stores Monday as the first day and
            // any other index stores false, matching how setupWeekStartButton picks the label.
            builder.setItems(Arrays.copyOfRange(options, 0, 2), new WeekDayChoiceListener(this));
            builder.show();
            Analytics.getInstance().logEvent("BUTTON_PRIMEIRO_DIA_SEMANA", new AnalyticsParams());
        }

        class WeekDayChoiceListener implements DialogInterface.OnClickListener {
            final WeekStartListener weekStartListener;

            WeekDayChoiceListener(WeekStartListener weekStartListener) {
                this.weekStartListener = weekStartListener;
            }

            public void onClick(DialogInterface dialog, int which) {
                boolean isMondayFirst = which == 1;
                ApplicationImpl.getInstance().getSettingsStore().setWeekStartMonday(weekStartListener.fragment.context, isMondayFirst);
                // Calling setupWeekStartButton again refreshes the label and installs a new
                // WeekStartListener for the same row.
                weekStartListener.fragment.setupWeekStartButton(weekStartListener.rowView);
                String value = isMondayFirst ? "SEGUNDA_FEIRA" : "DOMINGO";
                // The choice is also recorded as a user property, for example which 1 gives
                // SEGUNDA_FEIRA.
                Analytics.getInstance().setProperty("PRIMEIRO_DIA_DA_SEMANA", value);
            }
        }
    }

    /**
     * Reads the stored setting on every call, so it serves both the first binding in onCreateView
     * and the refresh after a choice; it is not private because the nested listener calls it.
     */
    final void setupWeekStartButton(View row) {
        boolean monday = ApplicationImpl.getInstance().getSettingsStore().isWeekStartMonday(context);
        TextView textLabel = row.findViewById(R.id.tv_week_label);
        // week_start_entries must hold at least two entries, since index 1 is read for the Monday
        // label and index 0 otherwise.
        String[] options = getResources().getStringArray(R.array.week_start_entries);
        textLabel.setText(monday ? options[1] : options[0]);
        row.setOnClickListener(new WeekStartListener(this, options, row));
    }

    private void setupShareButton(View btn_gostou_app) {
        btn_gostou_app.setOnClickListener(new ClickListener() {
            @Override
            public void handleClick(View v) {
                // Two-step flow: accepting opens the app store, while declining opens a second
                // ConfirmDialog that offers to share the app. Each answer sets the
                // GOSTOU_DO_NOSSO_APP property.
                ConfirmDialog rateDialog = new ConfirmDialog();
                FragmentActivity activity = getActivity();
                rateDialog.setTitleText(getString(R.string.rate_app_message_title));
                rateDialog.setShowPositive(true);
                rateDialog.setShowNegative(true);
                rateDialog.setPositiveText(getString(R.string.dialog_app_rate));
                rateDialog.setNegativeText(getString(R.string.dialog_not_accept));
                rateDialog.setIcon(0);
                rateDialog.setOnPositiveClick(new ClickListener() {
                    @Override
                    public void handleClick(View v) {
                        FragmentUtils.openAppStore(context, null);
                        Analytics.getInstance().setProperty("GOSTOU_DO_NOSSO_APP", "SIM");
                    }
                });
                rateDialog.setOnNegativeClick(new ClickListener() {
                    @Override
                    public void handleClick(View v) {
                        // getActivity is read again at click time and dereferenced at once, so the
                        // fragment must still be attached when the negative button is pressed.
                        FragmentActivity activity = getActivity();
                        ConfirmDialog shareDialog = new ConfirmDialog();
                        shareDialog.setTitleText(activity.getString(R.string.share_message_title));
                        shareDialog.setShowPositive(true);
                        shareDialog.setShowNegative(true);
                        shareDialog.setPositiveText(activity.getString(R.string.dialog_app_rate));
                        shareDialog.setNegativeText(activity.getString(R.string.dialog_not_accept));
                        shareDialog.setIcon(0);
                        shareDialog.setOnPositiveClick(new ClickListener() {
                            @Override
                            public void handleClick(View v) {
                                FragmentUtils.shareApp(getActivity(), "ngda");
                            }
                        });
                        shareDialog.display(activity);
                        Analytics.getInstance().setProperty("GOSTOU_DO_NOSSO_APP", "NAO");
                    }
                });
                rateDialog.display(activity);
                Analytics.getInstance().logEvent("BUTTON_GOSTOU_DO_NOSSO_APP", new AnalyticsParams());
            }
        });
    }

    private void setupWidgetButton(View widgetButton) {
        widgetButton.setOnClickListener(new ClickListener() {
            class WidgetTypeChooser {
                /**
                 * Reuses the PendingIntent built in handleClick from WidgetSingleEventProvider's
                 * action intent and makes the request without a canAddWidget check.
                 */
                private void addEventosWidget(PendingIntent pendingAdd, AlertDialog dialog, View v) {
                    FeatureFlags.requestPin(context, WidgetEventosProvider.class, new Bundle(), pendingAdd);
                    dialog.dismiss();
                }

                private void addSingleEventWidget(AlertDialog dialog, View v) {
                    // When canAddWidget(context, false) refuses, the dialog stays open and the
                    // premium prompt for the event widget limit is shown instead of the pin
                    // request.
                    if (WidgetSingleEventProvider.canAddWidget(context, false)) {
                        Intent addSingleWidget = WidgetSingleEventProvider.createActionIntent(context, "org.sample.planner_ACTION_MINIMIZE_APP");
                        PendingIntent pendingAdd = PendingIntent.getBroadcast(context, 0, addSingleWidget, FragmentUtils.getPendingIntentFlags());
                        FeatureFlags.requestPin(context, WidgetSingleEventProvider.class, new Bundle(), pendingAdd);
                        dialog.dismiss();
                    } else {
                        new PremiumDialogLauncher().showEventWidgetLimitPrompt(getActivity());
                    }
                }

                private void addNotesWidget(AlertDialog dialog, View v) {
                    // Mirrors the single-event case, with the notes provider and the notes limit
                    // prompt.
                    if (WidgetNotesProvider.canAddWidget(context, false)) {
                        Intent addNotesWidget = WidgetNotesProvider.createActionIntent(context, "org.sample.planner_ACTION_MINIMIZE_APP");
                        PendingIntent pendingAdd = PendingIntent.getBroadcast(context, 0, addNotesWidget, FragmentUtils.getPendingIntentFlags());
                        FeatureFlags.requestPin(context, WidgetNotesProvider.class, new Bundle(), pendingAdd);
                        dialog.dismiss();
                    } else {
                        new PremiumDialogLauncher().showNotesWidgetLimitPrompt(getActivity());
                    }
                }
            }

            @Override
            public void handleClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialog_choose_widget, null);
                builder.setView(dialogView);
                builder.setTitle(R.string.widget);

                AlertDialog dialog = builder.create();
                // Built before any choice is made and passed only to the multi-event option.
                Intent addWidget = WidgetSingleEventProvider.createActionIntent(context, "org.sample.planner_ACTION_MINIMIZE_APP");
                PendingIntent pendingAdd = PendingIntent.getBroadcast(context, 0, addWidget, FragmentUtils.getPendingIntentFlags());

                WidgetTypeChooser chooser = new WidgetTypeChooser();
                dialogView.findViewById(R.id.btn_multi_event).setOnClickListener(view -> chooser.addEventosWidget(pendingAdd, dialog, view));
                dialogView.findViewById(R.id.btn_single_evento).setOnClickListener(view -> chooser.addSingleEventWidget(dialog, view));
                dialog.show();

                final View btn_notes = dialogView.findViewById(R.id.btn_notes);
                btn_notes.setOnClickListener(view -> chooser.addNotesWidget(dialog, view));
                dialog.show();
            }
        });
    }

    private void configureToolbar(String title, int backgroundColor) {
        // Lets this fragment receive onOptionsItemSelected, which handles the up arrow enabled
        // below.
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Read back after setSupportActionBar; if it is null, the title and up arrow are skipped
        // but the colours are still applied.
        ActionBar supportBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportBar != null) {
            supportBar.setTitle(title);
            supportBar.setDisplayHomeAsUpEnabled(true);
        }
        ((AppBarLayout) rootView.findViewById(R.id.appbarlayout)).setBackgroundColor(backgroundColor);
        // The status bar gets a darkened variant of the app bar colour.
        ViewUtils.setStatusBarColor(getActivity(), ColorUtils.darken(backgroundColor));
    }

    private void updateRatingView() {
        TextView ratingText = rootView.findViewById(R.id.tv_rating_label);
        // The stored flag picks both the label text and the icon, so the row matches the last
        // answer saved by the rating dialog.
        boolean userApproved = BackupSettings.isCircleEventMarker();
        String labelText = context.getString(userApproved ? R.string.rating_positive_label : R.string.rating_negative_label);
        ratingText.setText(labelText);
        ImageView imgHeart = rootView.findViewById(R.id.img_heart);
        imgHeart.setImageResource(userApproved ? R.drawable.heart_red : R.drawable.thumbs_down);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // FragmentUtils.handleUp gets the first chance; the superclass sees the item only when
        // that returns false.
        return FragmentUtils.handleUp(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on notificationsRow, which onCreateView assigns.
        refreshBannerVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Assigned before any setup call below, since all of them read context.
        context = getActivity();

        int backgroundColor = MainActivity.getThemeSettings(context).getPrimaryColor();
        // For example, in the dark theme the primary colour goes through toDarkModeColor, and that
        // value colours the app bar and, darkened again, the status bar.
        if (DeviceUtils.isDarkTheme(context)) {
            backgroundColor = ColorUtils.toDarkModeColor(backgroundColor);
        }

        configureToolbar(context.getString(R.string.settings), backgroundColor);
        setupDataButton(rootView.findViewById(R.id.btn_data));
        setupWeekStartButton(rootView.findViewById(R.id.btn_week_day));
        // Depends on rootView and context assigned above.
        updateRatingView();
        setupRatingButton(rootView.findViewById(R.id.btn_rating));
        View widgetButton = rootView.findViewById(R.id.btn_widget);
        if (FeatureFlags.isPinSupported(context)) {
            setupWidgetButton(widgetButton);
        } else {
            widgetButton.setVisibility(View.GONE);
        }

        // Stored because onResume, which runs after onCreateView, reads it through
        // refreshBannerVisibility.
        notificationsRow = rootView.findViewById(R.id.btn_notifications);
        setupNotificationsButton(notificationsRow);
        setupContactButton(rootView.findViewById(R.id.btn_contact));
        setupShareButton(rootView.findViewById(R.id.btn_gostou_app));

        // savedInstanceState is passed to logScreen together with empty params.
        Analytics.getInstance().logScreen("TELA_AJUSTES", savedInstanceState, new AnalyticsParams());
        return rootView;
    }
}
