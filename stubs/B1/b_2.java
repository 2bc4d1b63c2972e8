package B1;

/** Stands in for the ads SDK's InterstitialAdLoadCallback. */
public abstract class b_2 {

    /** onAdLoaded, given the loaded a_2. */
    public void b(Object interstitialAd) {
    }
}
