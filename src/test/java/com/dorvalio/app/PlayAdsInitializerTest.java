/*
 * Robolectric tests of how the app gates ads on consent, starts the ads SDK, preloads an app-open
 * ad, spaces return ads by a schedule kept in the play_ads_state preferences, and backs off failed
 * consent updates and loads. The main looper is paused, so idle moves clock time forward, often by
 * minutes, and results are checked by counting log messages. newProcess resets static state while
 * stored preferences stay, so restart models a cold start with data kept.
 */
package com.dorvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.dorvalio.app.ads.AdsBootstrap;
import com.dorvalio.app.ads.PlayAdsInitializer;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public final class PlayAdsInitializerTest {

    private static final long MINUTE = 60_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read for next_full_screen_ad_at and last_paid_ad_at; newProcess leaves it in place, so its
     * values carry across restart().
     */
    private final SharedPreferences adsState = app.getSharedPreferences("play_ads_state", Context.MODE_PRIVATE);

    /** An activity the return ad must not show over. */
    public static final class OtherActivity extends Activity {
    }

    /**
     * Robolectric keeps one sandbox, so the static state of a process outlives a test: this puts
     * back what a new process would start with. Stored state stays.
     */
    static void newProcess() throws ReflectiveOperationException {
        set(PlayAdsInitializer.class, null, "initialized", false);
        set(PlayAdsInitializer.class, null, "instance", null);
        set(AppInitializer.class, null, "sInstance", null);
        // ProcessLifecycleOwner has one instance per process; a new registry, zeroed counters and
        // both sent flags set put it back to never started, as on a cold start.
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "registry", new LifecycleRegistry(owner));
        set(ProcessLifecycleOwner.class, owner, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "pauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "stopSent", true);
        // Clearing every activity lifecycle callback drops those an earlier start registered, so a
        // new start does not run beside them; callbacks of other libraries are dropped too.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(RuntimeEnvironment.getApplication())).clear();
        // These switches are static as well and would otherwise carry a no-fill or unreachable
        // setting into the next test.
        AppOpenAd.setNoFill(false);
        ConsentInformation.setServiceReachable(true);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        newProcess();
    }

    /**
     * Static state is reset, the log cleared so counts start at zero, and App.onCreate called by
     * hand because the Application object is not created again.
     */
    private void restart() throws ReflectiveOperationException {
        newProcess();
        ShadowLog.clear();
        app.onCreate();
    }

    static List<String> messages() {
        return ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static String last(String text) {
        return messages().stream().filter(message -> message.contains(text)).reduce((a, b) -> b).orElse("");
    }

    static long count(String text) {
        return messages().stream().filter(message -> message.contains(text)).count();
    }

    /**
     * Runs every main-looper task that falls due within ms; idle(0) runs only tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void answerConsent() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Leaves the app, waits, and returns to the same screen, which gets window focus again. */
    private static void leaveAndReturn(ActivityController<?> controller, long awayMs) {
        // Focus goes before pause and comes back after resume, the order a device reports them;
        // the return ad depends on focus, as the focus test shows.
        controller.windowFocusChanged(false);
        controller.pause().stop();
        idle(awayMs);
        controller.restart().resume();
        controller.windowFocusChanged(true);
        idle(1_500L);
    }

    @Test
    public void launchRegistersHooksOnceAndWaitsForConsent() {
        // App.onCreate has already run this once, so a single registration line shows that a
        // second call adds no hooks.
        AdsBootstrap.initIfAvailable(app);
        AppStart.launch();

        assertEquals(1, count("Play ads hooks registered"));
        assertTrue(count("Ads request not allowed yet") > 0);
        assertEquals(0, count("Mobile Ads SDK initialized"));
    }

    @Test
    public void consentFormThenSdkThenPreloadedAd() {
        AppStart.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, count("Mobile Ads SDK initialized"));

        answerConsent();

        assertEquals(1, count("Mobile Ads SDK initialized"));
        assertEquals(1, count("App open ad loaded"));
    }

    @Test
    public void storedConsentStartsSdkFromInitAndShowsNoForm() throws ReflectiveOperationException {
        AppStart.launch();
        answerConsent();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();

        restart();
        // With consent stored the SDK is expected to start from init alone, before any activity
        // exists.
        idle(0);
        assertEquals(1, count("Mobile Ads SDK initialized"));
        AppStart.launch();
        assertEquals(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedConsentUpdateTriesSdkAndRetriesWithBackoffOnlyWhileFocused() {
        ConsentInformation.setServiceReachable(false);
        ActivityController<MainActivity> controller = AppStart.launch();
        List<String> messages = messages();
        assertTrue(messages.get(messages.indexOf("Consent info update failed: Consent service unreachable") + 1)
                .startsWith("Ads request not allowed yet"));

        long failures = 1;
        // Expected delays double from 30 s and stop at 300 s: 30, 60, 120, 240, then 300 twice.
        for (long delayMs : new long[] {30_000L, 60_000L, 120_000L, 240_000L, 300_000L, 300_000L}) {
            assertEquals(failures, count("Consent info update failed"));
            assertEquals("Retrying consent update in " + delayMs + " ms", last("Retrying consent update"));
            // No new failure one second before the delay ends and exactly one more at it, which
            // pins each delay to the second.
            idle(delayMs - 1_000L);
            assertEquals(failures, count("Consent info update failed"));
            idle(1_000L);
            failures++;
        }

        // Without window focus no retry runs in ten minutes; regaining focus brings one within a
        // second.
        controller.windowFocusChanged(false);
        idle(10 * MINUTE);
        assertEquals(failures, count("Consent info update failed"));
        controller.windowFocusChanged(true);
        idle(1_000L);
        assertEquals(failures + 1, count("Consent info update failed"));
    }

    @Test
    public void firstForegroundShowsNoAdAndTheScheduleSurvivesRestart() throws ReflectiveOperationException {
        long installedAt = ShadowSystem.currentTimeMillis();
        AppStart.launch();
        idle(21 * MINUTE);
        answerConsent();
        idle(1_500L);

        assertEquals(1, count("App open ad loaded"));
        assertEquals(0, count("Ad shown"));
        // The due time counts from the first launch, not from consent: at 21 min it is already 1
        // min past, yet this first foreground shows no ad.
        assertEquals(installedAt + 20 * MINUTE, adsState.getLong("next_full_screen_ad_at", 0L));

        // On the next start the stored due time is past, so an ad is expected at launch.
        restart();
        AppStart.launch();
        idle(1_500L);
        assertEquals(1, count("Ad shown (app_open)"));
    }

    @Test
    public void returnAdShowsWhenDueThenWaitsTwentyMinutes() {
        ActivityController<MainActivity> controller = AppStart.launch();
        answerConsent();
        long leftAt = ShadowSystem.currentTimeMillis();

        leaveAndReturn(controller, 20 * MINUTE);

        assertEquals(1, count("Ad shown (app_open)"));
        assertEquals(1, count("App open impression recorded"));
        assertEquals(2, count("App open ad loaded"));
        long shownAt = adsState.getLong("last_paid_ad_at", 0L);
        assertTrue(shownAt >= leftAt + 20 * MINUTE);
        assertEquals(shownAt + 20 * MINUTE, adsState.getLong("next_full_screen_ad_at", 0L));

        // Returning about 15 min after the show at T is before T + 20 min, so no ad; 5 more
        // minutes away puts the return past T + 20 min and the second ad shows.
        leaveAndReturn(controller, 15 * MINUTE);
        assertEquals(1, count("Ad shown (app_open)"));
        leaveAndReturn(controller, 5 * MINUTE);
        assertEquals(2, count("Ad shown (app_open)"));
    }

    @Test
    public void returnAdShowsOnlyOverMainActivityWithFocusInTime() {
        ActivityController<MainActivity> main = AppStart.launch();
        answerConsent();
        main.windowFocusChanged(false);
        main.pause().stop();
        idle(20 * MINUTE);
        // The ad is due after 20 min away, but the focused screen is OtherActivity, and one focus
        // timeout line is expected.
        ActivityController<OtherActivity> other = Robolectric.buildActivity(OtherActivity.class).setup();
        other.windowFocusChanged(true);
        idle(1_500L);
        assertEquals(1, count("did not gain focus in time"));

        other.pause().stop();
        idle(MINUTE);
        // MainActivity resumes without focus, so a second timeout is expected after 1.5 s; focus
        // given later brings no ad, so a missed return is not made up.
        main.restart().resume();
        idle(1_500L);
        assertEquals(2, count("did not gain focus in time"));
        main.windowFocusChanged(true);
        idle(1_500L);
        assertEquals(0, count("Ad shown"));
    }

    @Test
    public void dueAdNotPreloadedIsNotWaitedFor() {
        // With no fill nothing is preloaded; the due return is expected to log and go on instead
        // of waiting for a load.
        AppOpenAd.setNoFill(true);
        ActivityController<MainActivity> controller = AppStart.launch();
        answerConsent();

        leaveAndReturn(controller, 20 * MINUTE);

        assertEquals(1, count("Return ad was due but not preloaded"));
        assertEquals(0, count("Ad shown"));
    }

    @Test
    public void failedLoadsRetryWithBackoffAndLoadedAdIsRefreshed() {
        AppOpenAd.setNoFill(true);
        AppStart.launch();
        answerConsent();

        for (long delayMs : new long[] {30_000L, 60_000L, 120_000L, 240_000L, 300_000L, 300_000L}) {
            assertEquals("Retrying app open load in " + delayMs + " ms", last("Retrying app open load"));
            idle(delayMs);
        }
        // Fill comes back during a 300 s wait, so the retry at the end of the next 5 min loads the
        // first ad.
        AppOpenAd.setNoFill(false);
        idle(5 * MINUTE);
        assertEquals(1, count("App open ad loaded"));

        // That ad loaded at the end of the last idle and is expected to reload exactly 225 min
        // later: one load at 225 min minus 1 ms, two at 225 min.
        idle(225 * MINUTE - 1);
        assertEquals(1, count("App open ad loaded"));
        idle(1);
        assertEquals(2, count("App open ad loaded"));
    }
}
