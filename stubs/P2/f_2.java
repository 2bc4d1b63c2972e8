package P2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stands in for the consent SDK's UserMessagingPlatform. No consent form is ever required. */
public class f_2 {

    /** getConsentInformation */
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** loadAndShowConsentFormIfRequired: no form is needed, so it is dismissed at once. */
    public static void b(Activity activity, DismissListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(null));
    }

    public interface DismissListener {
        void a(e_2 formError);
    }
}
