/*
 * Static helpers for the settings help features. bindHelpButton hides the given button unless the
 * device brand is in HELP_BRANDS, and otherwise shows a dialog whose help action calls
 * openHelpPage. openHelpPage builds a query of app name, brand and lowercase language,
 * Base64-encodes it URL-safe on one line, and opens it as the q parameter of the help URL.
 * showAppVersion fills a label from the app_version format string and the device name.
 */
package app.settings;

import com.bratavio.taskagenda.R;

import task.reminder.DateFormatter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public abstract class HelpUtils {
    // Device brands for which the help button is shown
    public static final String[] HELP_BRANDS = {"xiaomi", "redmi", "huawei", "honor"};

    public static void openHelpPage(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        String brand = DeviceInfo.getBrand();
        String language = Locale.getDefault().getLanguage().toLowerCase();
        // The values are joined without percent-encoding; for example appName "Tasks" and language
        // "en" give "?app=Tasks&brand=" plus the brand plus "&hl=en" before encoding.
        String params = "?app=" + appName + "&brand=" + brand + "&hl=" + language;
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps it to one line.
        // Padding is kept.
        byte[] encoded = Base64.encode(params.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        DateFormatter.openUrl(context, "https://help-center.example?q=" + new String(encoded));
    }

    public static void bindHelpButton(Context context, View button) {
        String brand = DeviceInfo.getBrand();
        // The match is exact and case-sensitive, so getBrand must return one of the listed
        // lowercase forms for the button to stay visible.
        if (!Arrays.asList(HELP_BRANDS).contains(brand)) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new dialog is built on each click from the context captured by
                    // bindHelpButton, so that context must still be usable while the button can be
                    // clicked.
                    new AlertDialog.Builder(context)
                            .setMessage(String.format(context.getString(R.string.screenshots_description), DeviceInfo.getDeviceName()))
                            .setPositiveButton(R.string.help, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    openHelpPage(context);
                                }
                            })
                            .show();
                }
            });
        }
    }

    public static void showAppVersion(Context context, TextView labelView) {
        // app_version is used as a format string whose argument is the device name, so its
        // specifiers decide where the name appears.
        labelView.setText(String.format(context.getString(R.string.app_version), DeviceInfo.getDeviceName()));
    }
}
