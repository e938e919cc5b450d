/*
 * Brings the app up under Robolectric as a device would and prints a report: the app's own log
 * lines and whether the consent form shows. launch() is also the other tests' setup, and they rely
 * on the main looper being idle when it returns.
 */
package com.dorvalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric, its Android host here: mvn test -Dtest=AppStart. With
 * -Dapp.pressConsent=true it also answers the consent form.
 */
@RunWith(RobolectricTestRunner.class)
public final class AppStart {

    /**
     * Only log lines with these tags are printed, which keeps framework output out of the report.
     */
    private static final Set<String> APP_TAGS = Set.of("AdsBootstrap", "PlayAdsInitializer", "AppOpenAdManager");

    /**
     * Robolectric has already created App from the manifest. This does what Android would do
     * next and Robolectric leaves undone: start the manifest's provider, then bring the launcher
     * screen up to resumed with window focus.
     */
    static ActivityController<MainActivity> launch() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorvalio.app.androidx-startup");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        // Runs the tasks already posted to the main looper, such as the consent update's callback,
        // so the form is up before launch returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() {
        launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Pressed only when a dialog exists and app.pressConsent is true; otherwise the form stays
        // open as a first run leaves it.
        if (form != null && Boolean.getBoolean("app.pressConsent")) {
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling again delivers the dismiss callback and whatever the app posts after the
            // answer, so the printed log covers it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (APP_TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("Consent form on screen: " + (form != null && form.isShowing()));
    }
}
