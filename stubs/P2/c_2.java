package P2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the consent SDK's ConsentInformation. Consent is always up to date and ads may
 * be requested.
 */
public class c_2 {

    c_2() {
    }

    /** requestConsentInfoUpdate: reports success on the main thread. */
    public void a(Activity activity, d_2 params, SuccessListener onSuccess, FailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::a);
    }

    /** canRequestAds */
    public boolean b() {
        return true;
    }

    public interface SuccessListener {
        void a();
    }

    public interface FailureListener {
        void a(e_2 formError);
    }
}
