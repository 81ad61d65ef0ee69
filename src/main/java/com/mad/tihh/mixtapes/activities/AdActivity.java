/*
 * Manages banner and interstitial ads for the activities built on it, preferring AdMob when Google
 * Play services is usable and falling back to Facebook on absence or failure. setupAds prepares
 * the shared interstitials and puts the main banner into adContainer, while createActivityBanner
 * puts the details banner into detailsAdContainer. The listeners drive the interstitial flow: a
 * loaded AdMob ad is shown while the activity is visible, and a failed one is dropped and Facebook
 * is loaded instead. onResume and onPause track visibility and attach or detach banner listeners,
 * and the destroy methods tear the ads down.
 */
package com.mad.tihh.mixtapes.activities;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Every ad call is wrapped in catches for linkage errors and OutOfMemoryError as well as
 * exceptions, so a missing or incompatible ad library is logged through ErrorLogger and the
 * activity carries on without that ad.
 */
public class AdActivity extends PlayerBaseActivity {

    protected com.google.android.gms.ads.AdView adMobActivityBanner;
    protected com.google.android.gms.ads.AdView adMobMainBanner;
    protected AdView facebookDetailsBanner;
    protected RelativeLayout detailsAdContainer;
    private AdView facebookMainBanner;
    /**
     * Static, so one AdMob interstitial is shared by every instance of this class and its
     * subclasses; setupAds builds a new one only while this is null.
     */
    static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Static like adMobInterstitial; it is cleared by the AdMob onAdOpened callback and by
     * destroyAllAds, and createFacebookInterstitial rebuilds it only while it is null.
     */
    static InterstitialAd facebookInterstitial;
    /**
     * Per instance: set once an interstitial opens, after which the load callbacks and the
     * Facebook branch of showInterstitial show nothing more for this activity.
     */
    boolean interstitialShown;
    static boolean interstitialAllowed;
    /**
     * True between onResume and onPause; the AdMob load callback and the deferred show display an
     * interstitial only while it holds.
     */
    boolean mainActivityIsVisible;
    /**
     * Once destroyBanners sets this, setupAds creates no further main banner for this instance.
     */
    boolean bannersDestroyed;
    protected RelativeLayout adContainer;
    /**
     * Together with detailsBannerActive, records which banner was created last; each create method
     * sets one true and the other false.
     */
    boolean mainBannerActive;
    boolean detailsBannerActive;

    /**
     * Request for the shared AdMob interstitial; each banner builds its own request with the same
     * test devices.
     */
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("6FCF3F7B619619A753ADA0F74F310440").addTestDevice("90619175788D6ECFF689412613E6F33D").addTestDevice("E3FC44912FD64B06E1453F6B2A110EAD").build();

    /**
     * Shows the AdMob interstitial once loaded; on a load or show failure it drops that ad and
     * falls back to the Facebook interstitial.
     */
    com.google.android.gms.ads.AdListener adMobInterstitialListener = new com.google.android.gms.ads.AdListener() {

        // Called when an ad is loaded.
        public final void onAdLoaded() {
            // Shows only if no interstitial has opened for this instance and the activity is in
            // the foreground; otherwise the loaded ad stays in the static field for a later
            // showInterstitial call.
            if (!interstitialShown && mainActivityIsVisible && adMobInterstitial.isLoaded()) {

                try {
                    showInterstitial();
                } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                    OutOfMemoryError e) {
                    ErrorLogger.log(e);
                    // Clearing the static field makes showInterstitial take the Facebook branch
                    // until setupAds builds a new AdMob ad.
                    adMobInterstitial = null;
                    loadFacebookInterstitial();
                }
            }
        }

        // Called when an ad request failed.
        public final void onAdFailedToLoad(final int error) {
            // A failed load leaves nothing to show, so the AdMob ad is discarded and Facebook is
            // loaded; when that load completes, facebookInterstitialListener calls
            // showInterstitial.
            adMobInterstitial = null;
            loadFacebookInterstitial();
        }

        // Called when we display an interstitial ad
        public final void onAdOpened() {
            // Marks this instance as having shown an interstitial and drops the Facebook one so it
            // is not shown as well; resetProgressView then puts the play control back to its first
            // child.
            interstitialShown = true;
            facebookInterstitial = null;
            resetProgressView();
        }

    };

    /**
     * Only onAdLoaded acts; the other callbacks are empty, so a Facebook load error ends the
     * interstitial attempt.
     */
    InterstitialAdListener facebookInterstitialListener = new InterstitialAdListener() {

        // Called when the ad is clicked by the user.
        @Override
        public final void onAdClicked(final com.facebook.ads.Ad ad) {

        }

        // Called when an ad request failed. Error parameter contains more information about the failure.
        @Override
        public final void onError(final Ad ad, final AdError adError) {

        }

        // Called when an ad is loaded.
        @Override
        public final void onAdLoaded(final Ad ad) {

            // Hands off to showInterstitial, which still prefers a ready AdMob ad if one exists.
            if (!interstitialShown) {
                showInterstitial();
            }
        }

        // Called when an ad is shown.
        @Override
        public final void onInterstitialDisplayed(final Ad ad) {

        }

        // Called when the interstitial ad is dismissed.
        @Override
        public final void onInterstitialDismissed(final Ad ad) {

        }

        @Override
        public final void onLoggingImpression(final Ad ad) {

        }
    };

    /**
     * Empty listener, attached in onResume and detached in onPause so paused banners hold no
     * listener.
     */
    com.google.android.gms.ads.AdListener adMobBannerListener = new com.google.android.gms.ads.AdListener() {
    };

    /**
     * Empty Facebook banner listener, attached and detached alongside the AdMob one.
     */
    AdListener facebookBannerListener = new AdListener() {

        @Override
        public final void onError(final Ad ad, final AdError adError) {

        }

        @Override
        public final void onAdLoaded(final Ad ad) {

        }

        @Override
        public final void onAdClicked(final Ad ad) {

        }

        @Override
        public final void onLoggingImpression(final Ad ad) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Set before the banners resume, so interstitial callbacks that arrive from now on may
        // show an ad.
        mainActivityIsVisible = true;

        if (adMobActivityBanner != null) {
            adMobActivityBanner.resume();
            adMobActivityBanner.setAdListener(adMobBannerListener);
        }

        if (adMobMainBanner != null) {
            adMobMainBanner.resume();
            adMobMainBanner.setAdListener(adMobBannerListener);
        }

        // The Facebook banner only gets its listener back; unlike the AdMob views it receives no
        // resume call.
        if (facebookMainBanner != null) {
            facebookMainBanner.setAdListener(facebookBannerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mainActivityIsVisible = false;

        if (adMobActivityBanner != null) {
            adMobActivityBanner.pause();
            adMobActivityBanner.setAdListener(null);
        }

        if (adMobMainBanner != null) {
            adMobMainBanner.pause();
            adMobMainBanner.setAdListener(null);
        }

        if (facebookMainBanner != null) {
            facebookMainBanner.setAdListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Destroys only the main banners; the interstitials and the details banners stay alive, unlike
     * in destroyAllAds.
     */
    protected final void destroyAds() {
        destroyBanners();
    }

    /**
     * Must run after the layout holding R.id.ad_view is set, since adContainer is looked up here
     * and the main banner is added to it.
     */
    protected final void setupAds() {

        adContainer = (RelativeLayout) findViewById(R.id.ad_view);

        try {
            // Registers these device IDs as Facebook test devices; a failure is logged and setup
            // continues.
            Collection<String> deviceIDs = new ArrayList<>();
            deviceIDs.add("ea6101274e0c4d36799ade4020b6f894");
            deviceIDs.add("62f06c2c58e07965c9873193cb31d34c");
            deviceIDs.add("22d7b708490a6ab9a74963edc706eb9f");
            AdSettings.addTestDevices(deviceIDs);
        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
            OutOfMemoryError e) {
            ErrorLogger.log(e);
        }

        if (isPlayServicesAvailable()) {
            try {
                // Built once across instances because the field is static; a later activity reuses
                // the ad that is already loading or loaded.
                if (adMobInterstitial == null) {
                    adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(AdActivity.this);
                    adMobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_ad_unit));
                    adMobInterstitial.setAdListener(adMobInterstitialListener);
                    adMobInterstitial.loadAd(adRequest);
                }
            } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                OutOfMemoryError e) {
                ErrorLogger.log(e);
            }
        } else {
            this.createFacebookInterstitial();
        }

        // Runs even when the else branch above already created it; the null check inside
        // createFacebookInterstitial turns the repeat into a no-op.
        createFacebookInterstitial();

        // Skipped after destroyBanners, so a torn-down instance builds no new banners.
        if (!bannersDestroyed) {
            if (isPlayServicesAvailable()) {
                try {
                    adMobMainBanner = new com.google.android.gms.ads.AdView(AdActivity.this);
                    adMobMainBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adMobMainBanner.setAdUnitId(getString(R.string.admob_main_banner_ad_unit));
                    adContainer.addView(adMobMainBanner);

                    adMobMainBanner.setAdListener(adMobBannerListener);
                    adMobMainBanner.loadAd(new AdRequest.Builder()
                            .addTestDevice("6FCF3F7B619619A753ADA0F74F310440")
                            .addTestDevice("90619175788D6ECFF689412613E6F33D")
                            .addTestDevice("E3FC44912FD64B06E1453F6B2A110EAD")
                            .build());

                    mainBannerActive = true;
                    detailsBannerActive = false;

                    // Returns early, so the Facebook main banner is created only when Play
                    // services is missing or the AdMob setup threw.
                    return;

                } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                    OutOfMemoryError e) {
                    ErrorLogger.log(e);
                }
            }
            createMainBanner();
        }
    }

    /**
     * Creates and wires the Facebook interstitial without loading it; loadFacebookInterstitial
     * starts the load.
     */
    private void createFacebookInterstitial() {
        try {
            if (facebookInterstitial == null) {
                facebookInterstitial = new InterstitialAd(AdActivity.this,
                    getString(R.string.facebook_interstitial_placement_id));
                facebookInterstitial.setAdListener(facebookInterstitialListener);
            }
        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
            OutOfMemoryError e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * AdMob is preferred whenever its interstitial exists and passes its ready check. Otherwise
     * the Facebook interstitial is shown if loaded, or else loaded, unless an interstitial has
     * already opened.
     */
    protected final void showInterstitial() {

        // Example: AdMob loaded, so it is shown; AdMob cleared after a failure and Facebook
        // loaded, so Facebook is shown; Facebook not loaded, so a load is requested and its
        // listener calls back here.
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {

            // The show runs directly on the main thread; from any other thread it is deferred
            // through delayedHandler.
            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {

                try {
                    if (adMobInterstitial != null) {

                        adMobInterstitial.show();
                    }
                } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                    OutOfMemoryError e) {
                    ErrorLogger.log(e);
                    loadFacebookInterstitial();
                }
            } else {
                delayedHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The conditions are checked again because visibility, interstitialShown
                        // and the static field can change before the runnable runs.
                        if (mainActivityIsVisible && !interstitialShown && adMobInterstitial != null &&
                            adMobInterstitial.isLoaded()) {

                            try {
                                if (adMobInterstitial != null) {
                                    adMobInterstitial.show();
                                }
                            } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError |
                                Exception | OutOfMemoryError e) {
                                ErrorLogger.log(e);
                                loadFacebookInterstitial();
                            }
                        }
                    }
                });
            }
        } else {
            // interstitialShown is set here directly because the Facebook listener's
            // onInterstitialDisplayed is empty.
            if (!interstitialShown && facebookInterstitial != null) {
                if (facebookInterstitial.isAdLoaded()) {
                    try {
                        facebookInterstitial.show();
                        interstitialShown = true;
                    } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                        OutOfMemoryError e) {
                        ErrorLogger.log(e);
                    }
                } else {
                    loadFacebookInterstitial();
                }
            }
        }
    }

    /**
     * Requests a load only when an interstitial exists and is not yet loaded, so repeated calls
     * start no second load; nothing happens before createFacebookInterstitial has run.
     */
    protected final void loadFacebookInterstitial() {

        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            try {
                if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.loadAd();
                }
            } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                OutOfMemoryError e) {
                ErrorLogger.log(e);
            }
        } else {
            delayedHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (facebookInterstitial != null && !facebookInterstitial.isAdLoaded()) {
                            facebookInterstitial.loadAd();
                        }
                    } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
                        OutOfMemoryError e) {
                        ErrorLogger.log(e);
                    }
                }
            });
        }
    }

    /**
     * detailsAdContainer must be assigned before this call; the AdMob banner is tried first, and
     * the Facebook details banner is built only when Play services is missing or the setup throws.
     */
    protected final void createActivityBanner() {

        if (isPlayServicesAvailable()) {
            try {
                adMobActivityBanner = new com.google.android.gms.ads.AdView(this);
                adMobActivityBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                adMobActivityBanner.setAdUnitId(getString(R.string.admob_activity_banner_ad_unit));
                detailsAdContainer.addView(adMobActivityBanner);
                adMobActivityBanner.setAdListener(adMobBannerListener);
                adMobActivityBanner.loadAd(new AdRequest.Builder()
                        .addTestDevice("6FCF3F7B619619A753ADA0F74F310440")
                        .addTestDevice("90619175788D6ECFF689412613E6F33D")
                        .addTestDevice("E3FC44912FD64B06E1453F6B2A110EAD")
                        .build());

                mainBannerActive = false;
                detailsBannerActive = true;

                return;

            } catch (Exception | NoClassDefFoundError | OutOfMemoryError e) {
                ErrorLogger.log(e);
            }
        }

        createDetailsBanner();
    }

    /**
     * Facebook fallback for the main banner, placed in adContainer at the 50 dp banner height with
     * the shared listener.
     */
    protected final void createMainBanner() {
        try {
            facebookMainBanner = new AdView(AdActivity.this,
                getString(R.string.facebook_main_banner), AdSize.BANNER_HEIGHT_50);
            adContainer.addView(facebookMainBanner);
            facebookMainBanner.setAdListener(facebookBannerListener);
            facebookMainBanner.loadAd();

            mainBannerActive = true;
            detailsBannerActive = false;

        } catch (NoSuchMethodError | NoSuchFieldError | NoClassDefFoundError | Exception |
            OutOfMemoryError e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Unlike the main banner, this one gets no listener, so onResume and onPause leave it alone.
     */
    protected final void createDetailsBanner() {

        try {
            facebookDetailsBanner = new AdView(AdActivity.this,
                getString(R.string.facebook_details_banner), AdSize.BANNER_HEIGHT_50);
            detailsAdContainer.addView(facebookDetailsBanner);
            facebookDetailsBanner.loadAd();

            mainBannerActive = false;
            detailsBannerActive = true;

        } catch (Exception | NoClassDefFoundError | OutOfMemoryError e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the first child of the progress switcher and disables the progress control.
     */
    protected final void resetProgressView() {
        // Skipped when either view is not available yet.
        if (fab != null && playPauseFlipper != null) {
            if (fab.isOrWillBeHidden()) {
                fab.show();
            }
            if (playPauseFlipper.getDisplayedChild() != 0) {
                playPauseFlipper.setDisplayedChild(0);
            }
            if (playPauseFlipper.getVisibility() != View.VISIBLE) {
                playPauseFlipper.setVisibility(View.VISIBLE);
            }
            // Disabled even when the control was already showing.
            fab.setEnabled(false);
        }
    }

    /**
     * Sets bannersDestroyed first so a later setupAds will not rebuild; an exception from destroy
     * is swallowed and leaves any remaining reference as it was.
     */
    protected final void destroyBanners() {

        try {
            bannersDestroyed = true;

            if (adMobMainBanner != null) {
                adMobMainBanner.destroy();
                adMobMainBanner = null;
            }

            if (facebookMainBanner != null) {
                facebookMainBanner.destroy();
                facebookMainBanner = null;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Tears down every banner and both shared interstitials; because the interstitial fields are
     * static, this affects every instance.
     */
    protected final void destroyAllAds() {

        if (adMobMainBanner != null) {
            adMobMainBanner.setAdListener(null);
            adMobBannerListener = null;
            adMobMainBanner.destroy();
        }

        if (adMobActivityBanner != null) {
            adMobActivityBanner.setAdListener(null);
            adMobActivityBanner.destroy();
        }

        if (facebookMainBanner != null) {
            facebookMainBanner.destroy();
        }

        if (facebookDetailsBanner != null) {
            facebookDetailsBanner.destroy();
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.setAdListener(null);
            facebookInterstitialListener = null;
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        if (adMobInterstitial != null) {
            adMobInterstitial.setAdListener((com.google.android.gms.ads.AdListener) null);
            adMobInterstitialListener = null;
            adMobInterstitial = null;
        }
    }

    /**
     * A status of 0, ConnectionResult.SUCCESS, means Play services is usable; any other status
     * yields false.
     */
    private boolean isPlayServicesAvailable() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int isAvailable = googleAPI.isGooglePlayServicesAvailable(this);
        boolean result;
        if (isAvailable != 0) {
            googleAPI.isUserResolvableError(isAvailable);
            result = false;
        } else {
            result = true;
        }

        return result;
    }
}
