package app.reminder;

import P2.c_2;
import P2.d_2;
import P2.e_2;
import P2.f_2;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdConsentHelper {

	public static void initAdsConsent(@NonNull Activity activity) {

		Runnable initializeMobileAdsSdk = new Runnable() {
			// The runnable can run twice: right after the consent request and again from the form
			// callback. getAndSet lets only the first call through.
			final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

			@Override
			public void run() {

				// O SDK pode ser inicializado em vários encadeamentos diferentes.
				// Verifique se já chamamos
				// MobileAds.initialize() antes de continuar.
				if (isMobileAdsInitializeCalled.getAndSet(true)) {
					return;
				}

				// Carrega o intersticial, inicializando o SDK se necessário.
				InterstitialAdManager.maybeLoadInterstitial();
			}
		};

		d_2 params = new d_2.a_2()
				.a();

		//  Solicite informações de consentimento e load/show do formulário, se necessário.
		c_2 consentInformation = f_2.a(activity);
		// The form is shown only from the success callback. Errors from the request are dropped.
		consentInformation.a(
				activity,
				params,
				() -> showConsentForm(activity, consentInformation, initializeMobileAdsSdk),
				formError -> onConsentFormError(formError));

		//  Verifique se anúncios podem ser solicitados.
		if (consentInformation.b()) {
			initializeMobileAdsSdk.run();
		}
	}

	//region Private

	private static void runIfConsentGranted(c_2 consentInformation, Runnable initializeMobileAdsSdk, e_2 formError) {
		// The form error is not used, and the decision rests only on b().
		if (consentInformation.b()) {
			initializeMobileAdsSdk.run();
		}
	}

	private static void showConsentForm(@NonNull Activity activity, c_2 consentInformation, Runnable initializeMobileAdsSdk) {
		f_2.b(
				activity,
				formError -> runIfConsentGranted(consentInformation, initializeMobileAdsSdk, formError));
	}

	private static void onConsentFormError(e_2 formError) {
		// Erros do formulário são ignorados.
	}

	//endregion


}
