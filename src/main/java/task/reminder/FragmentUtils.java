package task.reminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bratavio.taskagenda.R;

import java.util.Objects;

import callbacks.ToolbarHost;

public abstract class FragmentUtils {

    /**
     * Opens after this many more app opens when the user chose "not now".
     */
    private static final int ratingDelayLater = 10;
    /**
     * Pushes the next prompt out of reach once the user went to rate the app.
     */
    private static final int ratingDelayRated = 1000;

    public static int getPendingIntentFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    public static <T> T requireNotNull(T value) {
        return Objects.requireNonNull(value);
    }

    /**
     * Leaves the fragment: pops it when it was stacked over another, else closes its screen.
     */
    public static void close(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
        else
            activity.finish();
    }

    /**
     * Makes the screen's toolbar its action bar, in the theme colour, with the title and an up
     * button that handleUp answers.
     */
    public static Toolbar setUpToolbar(Fragment fragment, View rootView, int titleId) {
        fragment.setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ViewUtils.getPrimaryColor(fragment.getContext()));
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setTitle(titleId);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    /**
     * The up button goes back through the host screen, as the back key does.
     */
    public static boolean handleUp(Fragment fragment, MenuItem item) {
        if (item.getItemId() != android.R.id.home)
            return false;
        ((ToolbarHost) fragment.getActivity()).handleBack();
        return true;
    }

    public static void openAppStore(Context context, String packageName) {
        String target = packageName == null ? context.getPackageName() : packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares the app's store link, tagged with the place the share came from.
     */
    public static void shareApp(Activity activity, String source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " market://details?id=" + activity.getPackageName() + "&referrer=" + source);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_message_title)));
    }

    public static void openContact(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
    }

    /**
     * From Android 13 asks for the notification permission, with request code 1; before it opens
     * the app's notification settings.
     */
    public static void requestNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }

    /**
     * Asks for a rating. The callback gets how many more opens to wait before asking again.
     */
    public static void showRatingDialog(final Activity activity, final ResultCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_message_title)
                .setPositiveButton(R.string.dialog_app_rate, (dialog, which) -> {
                    callback.onResult(ratingDelayRated);
                    openAppStore(activity, null);
                })
                .setNegativeButton(R.string.dialog_not_accept, (dialog, which) -> callback.onResult(ratingDelayLater))
                .setOnCancelListener(dialog -> callback.onResult(ratingDelayLater))
                .show();
    }
}
