/*
 * Keeps one loaded interstitial in a static field and shows it on request. maybeLoadInterstitial
 * loads only when more than 12 hours have passed since the last show, and the first load starts
 * the ads SDK on a background thread. showInterstitial stamps the show time, and the loaded ad
 * clears the field when its full-screen callbacks fire, so a later load can proceed.
 */
package app.reminder;

import B1.a_2;
import B1.b_2;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bratavio.taskagenda.Activities.ApplicationImpl;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;
import java.util.Locale;

public abstract class InterstitialAdManager {


	private static a_2 interstitialAd;
	private static boolean sdkInitialized;

	private static void initAdsSdkAsync() {
		try {
			if (!sdkInitialized) {
				new Thread(() -> initAdsSdk()).start();
				// The flag is set on the calling thread right after the thread starts, so later
				// calls skip starting another one.
				sdkInitialized = true;
			}
		} catch (Exception e) {
		}
	}

	//region Private


	private static void initAdsSdk() {
		MobileAds.a(ApplicationImpl.getInstance());
	}

	//endregion

	private static void loadInterstitial() {
		try {

			// Loading is skipped while an ad is held; the field is cleared only in the ad's
			// callbacks.
			if (interstitialAd == null) {

				initAdsSdkAsync();

				p1.g_2 adRequest = new p1.g_2.a_2().g();
				a_2.b(
						ApplicationImpl.getInstance(),
						"YOUR_INTERSTITIAL_AD_UNIT_ID",
						adRequest,
						new b_2() {

							@Override
							public void b(Object interstitialAd) {
								onAdLoaded((a_2) interstitialAd);
							}

							public void onAdLoaded(@NonNull a_2 interstitial) {
								super.b(interstitial);

								InterstitialAdManager.interstitialAd = interstitial;
								InterstitialAdManager.interstitialAd.c(
										new p1.l_2() {

											@Override
											public void b() {
												super.b();
												interstitialAd = null;
											}

											@Override
											public void c(@NonNull p1.b_2 adError) {
												super.c(adError);
												interstitialAd = null;
											}
										});
							}
						});
			}
		} catch (Exception e) {
		}


	}

	public static void maybeLoadInterstitial() {
		try {

			long ultimaExibicao = (long) ApplicationImpl.getInstance().getSettingsStore().get(ApplicationImpl.getInstance(), "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL", 0L, Long.class);

			//a cada 12 horas será exibido o intersticial
			if (Math.abs(Calendar.getInstance(Locale.US).getTimeInMillis() - ultimaExibicao) > 1000 * 60 * 60 * 12) {
				// Reached when the gap exceeds 12 × 3,600,000 = 43,200,000 ms. With no stored
				// time, the default 0 makes the gap the whole current epoch time, so the first
				// call loads. Math.abs also counts a clock set back by more than 12 hours as
				// elapsed time.
				loadInterstitial();
			}


		} catch (Exception e) {
		}

	}

	public static void showInterstitial(
			@NonNull Activity activity) {
		try {
			if (interstitialAd != null) {
				interstitialAd.e(activity);
				// The time is stored only when an ad was held and shown, so a failed load does not
				// start a new 12-hour wait.
				ApplicationImpl.getInstance().getSettingsStore().put(ApplicationImpl.getInstance(), "MILLIS_ULTIMA_EXIBICAO_INTERSTITIAL", Calendar.getInstance(Locale.US).getTimeInMillis(), Long.class);
			}
		} catch (Exception e) {

		}

	}
}
