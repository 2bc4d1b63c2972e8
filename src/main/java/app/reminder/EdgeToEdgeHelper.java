/*
 * Lays out a screen edge to edge on Android 15 and later by turning system-bar insets into
 * padding. The view with id divider, when present, acts as a header strip: it is sized to the top
 * inset, and setHeaderColor tints it.
 */
package app.reminder;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bratavio.taskagenda.R;

public abstract class EdgeToEdgeHelper {

    /**
     * Aplica os insets do sistema como padding da view (Android 15+).
     * Se houver a view de cabecalho, ela recebe a altura do inset superior.
     */
    public static void applyEdgeToEdge(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Below that version no listener is installed and the default layout stays.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> applyInsets(rootView, v, insets));
        }
    }

    private static WindowInsetsCompat applyInsets(View rootView, View v, WindowInsetsCompat insets) {
        View appBar = rootView.findViewById(R.id.divider);
        Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Top padding is 0 when the header exists, because the header's height takes up the top
        // inset; left, right and bottom are always padded.
        v.setPadding(
                statusBar.left,
                appBar == null ? statusBar.top : 0,
                statusBar.right,
                statusBar.bottom
        );

        if (appBar != null) {
            ViewGroup.LayoutParams lp = appBar.getLayoutParams();
            lp.height = statusBar.top;
            appBar.setLayoutParams(lp);
        }

        // The insets are returned unconsumed so child views still receive them.
        return insets;
    }

    public static void setHeaderColor(Activity activity, int color) {
        View v = activity.findViewById(R.id.divider);
        if (v != null) {
            v.setBackgroundColor(color);
        }
    }
}
