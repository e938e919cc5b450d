/*
 * Drives ad setup for the whole process. init creates one instance, registers it for activity
 * callbacks and for process foreground and background events, and tries to start the Mobile Ads
 * SDK. The first activity start runs the UMP consent update and form, and the SDK starts only once
 * consent allows ad requests; failed consent attempts are retried on a growing delay. An inner
 * manager preloads one app open ad, refreshes it or drops it by age, and shows it. On a return to
 * the foreground, once the persisted 20-minute gap has passed, a show is queued and retried until
 * the main activity has window focus.
 */
package com.dorvalio.app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Initializes AdMob together with Google UMP consent and shows app open ads when the
 * app returns to the foreground.
 */
public final class PlayAdsInitializer implements
        Application.ActivityLifecycleCallbacks,
        DefaultLifecycleObserver {

    private static final String TAG = "PlayAdsInitializer";
    /**
     * A loaded ad this old (4 h) counts as expired in isAdAvailable.
     */
    private static final long APP_OPEN_AD_MAX_AGE_MS = 4L * 60L * 60L * 1000L;
    /**
     * 3 h 45 min, so a held ad is reloaded 15 minutes before it reaches the 4 h limit.
     */
    private static final long APP_OPEN_AD_REFRESH_MS = 3L * 60L * 60L * 1000L + 45L * 60L * 1000L;
    /**
     * The minimum gap between full-screen ads. It is stored as an absolute time, so it survives
     * process restarts.
     */
    private static final long FULL_SCREEN_AD_INTERVAL_MS = 20L * 60L * 1000L;
    /**
     * Consent and load retries start at 30 s and double with each failure in a row, capped at
     * AD_LOAD_RETRY_MAX_MS (5 min).
     */
    private static final long AD_LOAD_RETRY_BASE_MS = 30_000L;
    private static final long AD_LOAD_RETRY_MAX_MS = 5L * 60L * 1000L;
    /**
     * This preferences file holds the first-launch flag, the time of the last shown ad and the
     * next time an ad may show.
     */
    private static final String ADS_STATE_PREFS = "play_ads_state";
    private static final String KEY_HAS_LAUNCHED = "has_launched";
    private static final String KEY_LAST_PAID_AD_AT = "last_paid_ad_at";
    private static final String KEY_NEXT_FULL_SCREEN_AD_AT = "next_full_screen_ad_at";
    private static final String APP_OPEN_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/9257395921";
    private static final String APP_OPEN_AD_UNIT_ID_PROD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * init sets this before the instance is built, so later calls return without effect.
     */
    private static volatile boolean initialized = false;
    /**
     * The static privacy methods read this field; while it is null they report not required, or do
     * nothing.
     */
    private static volatile PlayAdsInitializer instance;

    private final Application application;
    private final ConsentInformation consentInformation;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AppOpenAdManager appOpenAdManager;
    private final SharedPreferences adsState;

    /**
     * The activity most recently resumed and not since paused or destroyed. It is left unchanged
     * while an ad is showing.
     */
    @Nullable
    private Activity currentActivity;

    /**
     * Makes sure only the first activity start launches the consent flow; later attempts come from
     * the retry path.
     */
    private boolean consentFlowStarted = false;
    private boolean consentUpdateInProgress = false;
    /**
     * Retry state for consent: whether a retry is owed, how many failures in a row set its
     * backoff, and the wall-clock time before which it must not run.
     */
    private boolean consentRetryPending = false;
    private int consecutiveConsentFailures = 0;
    private long nextConsentRetryAtMs = 0L;
    /**
     * Together with mobileAdsInitialized, this means MobileAds.initialize is called at most once,
     * even when consent callbacks and lifecycle events ask again while it runs.
     */
    private boolean mobileAdsInitializing = false;
    private boolean mobileAdsInitialized = false;
    private boolean isInForeground = false;
    /**
     * True for the whole first foreground after install, which suppresses the return ad; onStop
     * clears it.
     */
    private boolean skipAdsForCurrentForeground = false;
    private boolean isFirstEverLaunch;
    /**
     * The wall-clock time from which the next full-screen ad may show; 0 means nothing is
     * scheduled.
     */
    private long nextFullScreenAdAtMs = 0L;
    /**
     * Set while a return ad is due. The attempts counter counts 100 ms waits for the main activity
     * to gain focus.
     */
    private boolean pendingAppOpenOnResume = false;
    private int pendingAppOpenAttempts = 0;
    /**
     * Held in fields so the same Runnable instance can later be removed with removeCallbacks.
     */
    private final Runnable appOpenRetryRunnable = this::maybeShowPendingAppOpen;
    private final Runnable consentRetryRunnable = this::retryConsentIfPossible;

    private PlayAdsInitializer(Application application) {
        this.application = application;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(application);
        this.adsState = application.getSharedPreferences(ADS_STATE_PREFS, Context.MODE_PRIVATE);
        // If no flag is stored, this counts as the first launch since the app data was created or
        // cleared.
        this.isFirstEverLaunch = !adsState.getBoolean(KEY_HAS_LAUNCHED, false);
        long now = System.currentTimeMillis();
        long lastPaidAdAt = adsState.getLong(KEY_LAST_PAID_AD_AT, 0L);
        nextFullScreenAdAtMs = adsState.getLong(KEY_NEXT_FULL_SCREEN_AD_AT, 0L);
        // With no stored next time, one is derived. A last ad at T gives T + 20 min; with no last
        // ad, the first ad waits 20 min from now.
        if (nextFullScreenAdAtMs <= 0L) {
            nextFullScreenAdAtMs = lastPaidAdAt > 0L
                    ? lastPaidAdAt + FULL_SCREEN_AD_INTERVAL_MS
                    : now + FULL_SCREEN_AD_INTERVAL_MS;
            persistNextFullScreenAdAt();
        }
        this.appOpenAdManager = new AppOpenAdManager(APP_OPEN_AD_UNIT_ID_PROD);
    }

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        instance = new PlayAdsInitializer(application);
        application.registerActivityLifecycleCallbacks(instance);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
        Log.i(TAG, "Play ads hooks registered");
        // Consent may already allow ads from an earlier session, so the SDK can start before any
        // activity exists.
        instance.maybeInitMobileAds();
    }

    public static boolean isPrivacyOptionsRequired() {
        PlayAdsInitializer instance = PlayAdsInitializer.instance;
        return instance != null && instance.consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public static void showPrivacyOptions(Activity activity) {
        PlayAdsInitializer instance = PlayAdsInitializer.instance;
        if (instance == null || !isPrivacyOptionsRequired()) {
            return;
        }
        // Once the form closes, consent may now allow ads, so SDK startup is tried again; a form
        // error is only logged.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, formError -> {
            if (formError != null) {
                Log.w(TAG, "Privacy options form error: " + formError.getMessage());
            }
            instance.maybeInitMobileAds();
        });
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        isInForeground = true;
        // On the very first foreground the return ad is skipped and the flag is persisted, so the
        // next foreground is the first that can show one.
        skipAdsForCurrentForeground = isFirstEverLaunch;
        if (skipAdsForCurrentForeground) {
            isFirstEverLaunch = false;
            adsState.edit().putBoolean(KEY_HAS_LAUNCHED, true).apply();
        }
        if (!mobileAdsInitialized) {
            maybeInitMobileAds();
        }
        // Checked again after the call above. Because initialization finishes in a callback, that
        // callback also loads and queues on its own.
        if (mobileAdsInitialized) {
            scheduleFirstAdIfNeeded(System.currentTimeMillis());
            appOpenAdManager.loadAd(application);
        }
        queueReturnAdIfDue();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        isInForeground = false;
        skipAdsForCurrentForeground = false;
        // Going to the background cancels pending show attempts, and a load is started so an ad is
        // ready for the next return.
        mainHandler.removeCallbacks(appOpenRetryRunnable);
        if (mobileAdsInitialized) {
            appOpenAdManager.loadAd(application);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The consent form needs an activity, so the flow starts at the first activity start
        // rather than in init.
        if (!consentFlowStarted) {
            consentFlowStarted = true;
            requestConsentThenInitAds(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Activities resumed while an ad is on screen are not recorded, so currentActivity keeps
        // pointing at the app's activity.
        if (!appOpenAdManager.isShowingAd()) {
            currentActivity = activity;
        }
        if (consentRetryPending) {
            mainHandler.post(consentRetryRunnable);
        }
        // Every resume gives a pending return ad another chance; the runnable returns at once when
        // nothing is pending.
        mainHandler.post(appOpenRetryRunnable);
    }

    /**
     * Handles a queued return ad. It drops the request if the ad is no longer due, and waits in
     * 100 ms steps until the main activity holds window focus. It then shows the preloaded ad;
     * without one, it starts a load and gives up until the next return.
     */
    private void maybeShowPendingAppOpen() {
        if (!pendingAppOpenOnResume || !isInForeground || !mobileAdsInitialized) {
            return;
        }
        if (!isFullScreenAdDue()) {
            pendingAppOpenOnResume = false;
            pendingAppOpenAttempts = 0;
            return;
        }

        Activity activity = currentActivity;
        if (activity == null) {
            return;
        }
        if (!isMainActivity(activity) || !isActivityReady(activity)) {
            scheduleAppOpenRetry();
            return;
        }

        if (appOpenAdManager.isAdAvailable()) {
            pendingAppOpenOnResume = false;
            pendingAppOpenAttempts = 0;
            appOpenAdManager.showAdIfAvailable(activity);
        } else {
            // The request is dropped rather than kept, so the fresh load serves the next
            // foreground instead.
            pendingAppOpenOnResume = false;
            pendingAppOpenAttempts = 0;
            appOpenAdManager.loadAd(application);
            Log.i(TAG, "Return ad was due but not preloaded; deferring until the next return");
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Clearing on pause means a show is only attempted on a resumed activity; the next resume
        // posts the retry again.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        mainHandler.removeCallbacks(appOpenRetryRunnable);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * Window focus is required, so an activity whose window lacks focus, such as one under a
     * dialog, is not used yet.
     */
    private boolean isActivityReady(Activity activity) {
        return !activity.isFinishing()
                && !activity.isDestroyed()
                && activity.getWindow() != null
                && activity.getWindow().getDecorView().hasWindowFocus();
    }

    /**
     * Called from onStart and after SDK startup. It sets the pending flag and posts the first
     * attempt, which later resumes re-post.
     */
    private void queueReturnAdIfDue() {
        if (!isInForeground || skipAdsForCurrentForeground || !mobileAdsInitialized) {
            return;
        }
        if (isFullScreenAdDue()) {
            pendingAppOpenOnResume = true;
            pendingAppOpenAttempts = 0;
            mainHandler.post(appOpenRetryRunnable);
        }
    }

    private void scheduleAppOpenRetry() {
        // Up to 10 retries 100 ms apart give the main activity about one second to gain focus
        // before the request is dropped.
        if (pendingAppOpenAttempts >= 10) {
            pendingAppOpenOnResume = false;
            pendingAppOpenAttempts = 0;
            Log.w(TAG, "Return ad was due but MainActivity did not gain focus in time");
            return;
        }
        pendingAppOpenAttempts++;
        mainHandler.removeCallbacks(appOpenRetryRunnable);
        mainHandler.postDelayed(appOpenRetryRunnable, 100L);
    }

    /**
     * Updates consent info, shows the form if UMP requires it, and tries to start the SDK after
     * every outcome, because canRequestAds may be true even when a step failed. Errors schedule a
     * backoff retry, and a clean form result resets it. A call made while an update is outstanding
     * is ignored.
     */
    private void requestConsentThenInitAds(Activity activity) {
        if (consentUpdateInProgress) {
            return;
        }
        consentUpdateInProgress = true;
        try {
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consentInformation.requestConsentInfoUpdate(activity, params, () -> {
                consentUpdateInProgress = false;
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        Log.w(TAG, "Consent form error: " + formError.getMessage());
                        scheduleConsentRetry();
                    } else {
                        resetConsentRetry();
                    }
                    maybeInitMobileAds();
                });
            }, formError -> {
                consentUpdateInProgress = false;
                Log.w(TAG, "Consent info update failed: " + formError.getMessage());
                maybeInitMobileAds();
                scheduleConsentRetry();
            });
        } catch (Throwable t) {
            consentUpdateInProgress = false;
            Log.w(TAG, "Consent flow error", t);
            maybeInitMobileAds();
            scheduleConsentRetry();
        }
    }

    private void scheduleConsentRetry() {
        // The delay is 30 s doubled per earlier failure: counts 0, 1, 2 and 3 give 30, 60, 120 and
        // 240 s, and from the fifth failure on it is 5 min. Capping the shift at 10 keeps the
        // product from overflowing.
        long delayMs = Math.min(
                AD_LOAD_RETRY_MAX_MS,
                AD_LOAD_RETRY_BASE_MS * (1L << Math.min(consecutiveConsentFailures++, 10))
        );
        consentRetryPending = true;
        nextConsentRetryAtMs = System.currentTimeMillis() + delayMs;
        mainHandler.removeCallbacks(consentRetryRunnable);
        // The timer is posted only when a foreground activity exists. Otherwise the next resume
        // posts the retry, and retryConsentIfPossible waits out the time that remains.
        if (isInForeground && currentActivity != null) {
            mainHandler.postDelayed(consentRetryRunnable, delayMs);
        }
        Log.i(TAG, "Retrying consent update in " + delayMs + " ms");
    }

    private void retryConsentIfPossible() {
        if (!consentRetryPending || consentUpdateInProgress || !isInForeground) {
            return;
        }
        Activity activity = currentActivity;
        // Without a focused activity it checks again in 100 ms, so the pending retry is kept.
        if (activity == null || !isActivityReady(activity)) {
            mainHandler.removeCallbacks(consentRetryRunnable);
            mainHandler.postDelayed(consentRetryRunnable, 100L);
            return;
        }
        // A resume may run this early, so it reschedules for whatever time remains before
        // nextConsentRetryAtMs.
        long delayMs = nextConsentRetryAtMs - System.currentTimeMillis();
        if (delayMs > 0L) {
            mainHandler.removeCallbacks(consentRetryRunnable);
            mainHandler.postDelayed(consentRetryRunnable, delayMs);
            return;
        }
        // Cleared before the call so that a new failure can set it again.
        consentRetryPending = false;
        requestConsentThenInitAds(activity);
    }

    /**
     * Runs after a successful form flow, so the next failure starts again at 30 s.
     */
    private void resetConsentRetry() {
        mainHandler.removeCallbacks(consentRetryRunnable);
        consentRetryPending = false;
        consecutiveConsentFailures = 0;
        nextConsentRetryAtMs = 0L;
    }

    /**
     * Starts the SDK only when UMP allows ad requests. Otherwise it returns and waits for a later
     * consent callback, privacy form close or onStart to call again.
     */
    private void maybeInitMobileAds() {
        if (mobileAdsInitialized || mobileAdsInitializing) {
            return;
        }
        if (!consentInformation.canRequestAds()) {
            Log.i(TAG, "Ads request not allowed yet (consent not granted / required). Skipping initialization.");
            return;
        }

        mobileAdsInitializing = true;
        // When the SDK is ready, the first ad load starts and a return ad is queued if the app is
        // in the foreground and the gap has passed.
        MobileAds.initialize(application, status -> {
            mobileAdsInitializing = false;
            mobileAdsInitialized = true;
            Log.i(TAG, "Mobile Ads SDK initialized");
            appOpenAdManager.loadAd(application);
            scheduleFirstAdIfNeeded(System.currentTimeMillis());
            queueReturnAdIfDue();
        });
    }

    /**
     * An existing schedule is left untouched, so repeated onStart calls do not push the next ad
     * back.
     */
    private void scheduleFirstAdIfNeeded(long nowMs) {
        if (nextFullScreenAdAtMs > 0L) {
            return;
        }
        nextFullScreenAdAtMs = nowMs + FULL_SCREEN_AD_INTERVAL_MS;
        persistNextFullScreenAdAt();
    }

    private void persistNextFullScreenAdAt() {
        adsState.edit()
                .putLong(KEY_NEXT_FULL_SCREEN_AD_AT, nextFullScreenAdAtMs)
                .apply();
    }

    private boolean isFullScreenAdDue() {
        // A value of 0 means unscheduled and is never due; any other value is due once the wall
        // clock reaches it.
        return nextFullScreenAdAtMs > 0L && System.currentTimeMillis() >= nextFullScreenAdAtMs;
    }

    /**
     * Restarts the 20-minute gap from the moment an ad appears and stores both times: an ad shown
     * at T makes the next one eligible at T + 20 min.
     */
    private void onAnyAdShown(String adFormat) {
        long shownAtMs = System.currentTimeMillis();
        nextFullScreenAdAtMs = shownAtMs + FULL_SCREEN_AD_INTERVAL_MS;
        adsState.edit()
                .putLong(KEY_LAST_PAID_AD_AT, shownAtMs)
                .putLong(KEY_NEXT_FULL_SCREEN_AD_AT, nextFullScreenAdAtMs)
                .apply();
        Log.i(TAG, "Ad shown (" + adFormat + "). Next full-screen ad eligible at " + nextFullScreenAdAtMs);
    }

    private boolean isMainActivity(Activity activity) {
        // The match is on the class name suffix, so any activity whose class name ends in
        // MainActivity qualifies.
        return activity.getClass().getName().endsWith("MainActivity");
    }

    /**
     * Holds at most one loaded app open ad. A failed load retries with backoff, a loaded ad is
     * refreshed after 3 h 45 min and counts as expired at 4 h, and a new load starts after each
     * show or failed show. Handler tasks and SDK callbacks share its fields with the outer
     * instance.
     */
    private final class AppOpenAdManager {
        private static final String LOG_TAG = "AppOpenAdManager";

        private AppOpenAd appOpenAd = null;
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;
        private final String adUnitId;
        private int consecutiveLoadFailures = 0;
        private final Runnable loadRetryRunnable = () -> loadAd(application);
        private final Runnable refreshRunnable = this::refreshAd;

        AppOpenAdManager(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        void loadAd(Application context) {
            // This returns early while a load is in flight or a fresh ad is held, so the many
            // callers can call it freely.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    Log.d(LOG_TAG, "App open ad loaded");
                    // A success cancels any pending retry and restarts the refresh timer, so at
                    // most one of each stays queued.
                    mainHandler.removeCallbacks(loadRetryRunnable);
                    appOpenAd = ad;
                    appOpenAd.setOnPaidEventListener(value -> Log.i(LOG_TAG, "Paid event: " + value.getValueMicros() + " micros " + value.getCurrencyCode()));
                    isLoadingAd = false;
                    consecutiveLoadFailures = 0;
                    loadTime = System.currentTimeMillis();
                    mainHandler.removeCallbacks(refreshRunnable);
                    mainHandler.postDelayed(refreshRunnable, APP_OPEN_AD_REFRESH_MS);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.w(LOG_TAG, "App open ad failed to load (code " + loadAdError.getCode() + ", domain " + loadAdError.getDomain() + "): " + loadAdError.getMessage());
                    isLoadingAd = false;
                    scheduleLoadRetry();
                }
            });
        }

        private void scheduleLoadRetry() {
            // Uses the same 30 s doubling as consent retries, capped at 5 min. Only a successful
            // load resets the counter.
            long delayMs = Math.min(
                    AD_LOAD_RETRY_MAX_MS,
                    AD_LOAD_RETRY_BASE_MS * (1L << Math.min(consecutiveLoadFailures++, 10))
            );
            mainHandler.removeCallbacks(loadRetryRunnable);
            mainHandler.postDelayed(loadRetryRunnable, delayMs);
            Log.i(LOG_TAG, "Retrying app open load in " + delayMs + " ms");
        }

        private void refreshAd() {
            // While an ad is showing or loading, it checks again in one minute. Otherwise it drops
            // the held ad so that loadAd fetches a new one.
            if (isShowingAd || isLoadingAd) {
                mainHandler.postDelayed(refreshRunnable, 60_000L);
                return;
            }
            appOpenAd = null;
            loadTime = 0;
            loadAd(application);
        }

        void showAdIfAvailable(final Activity activity) {
            if (isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                loadAd(activity.getApplication());
                return;
            }
            isShowingAd = true;
            // No refresh runs during a show. Dismissal, a failure to show and an exception from
            // show each clear the ad and the showing flag, then start the next load.
            mainHandler.removeCallbacks(refreshRunnable);
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd(activity.getApplication());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.w(LOG_TAG, "App open ad failed to show: " + adError.getMessage());
                    appOpenAd = null;
                    isShowingAd = false;
                    loadAd(activity.getApplication());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // The gap restarts when the ad appears, not when it is dismissed.
                    onAnyAdShown("app_open");
                }

                @Override
                public void onAdImpression() {
                    Log.i(LOG_TAG, "App open impression recorded");
                }

                @Override
                public void onAdClicked() {
                    Log.i(LOG_TAG, "App open ad clicked");
                }
            });
            try {
                appOpenAd.show(activity);
            } catch (Throwable t) {
                Log.w(LOG_TAG, "App open ad show error", t);
                appOpenAd = null;
                isShowingAd = false;
                loadAd(activity.getApplication());
            }
        }

        boolean isAdAvailable() {
            if (appOpenAd == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            // Expiry is checked lazily here, so this query can drop an ad that is 4 h old or
            // older.
            if (now - loadTime >= APP_OPEN_AD_MAX_AGE_MS) {
                appOpenAd = null;
                loadTime = 0;
                return false;
            }
            return true;
        }

        boolean isShowingAd() {
            return isShowingAd;
        }
    }
}
