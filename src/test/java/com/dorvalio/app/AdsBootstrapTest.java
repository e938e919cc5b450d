/*
 * Robolectric tests of MainActivity's privacy options button and of AdsBootstrap across a
 * simulated process restart, using AppStart.launch and the consent, reset and log helpers of
 * PlayAdsInitializerTest.
 */
package com.dorvalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.dorvalio.app.ads.AdsBootstrap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public final class AdsBootstrapTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Resets static and lifecycle state after each test so the next one starts as a new
        // process would.
        PlayAdsInitializerTest.newProcess();
    }

    @Test
    public void privacyOptionsButtonShowsOnceRequiredAndOpensThePrivacyForm() {
        ActivityController<MainActivity> controller = AppStart.launch();
        View button = controller.get().findViewById(R.id.privacy_options);
        // Before any answer the latest dialog is the consent form; View.performClick calls the
        // listener even while the button is GONE, so the same dialog afterwards means no form was
        // opened.
        AlertDialog consentForm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        assertSame(consentForm, ShadowAlertDialog.getLatestAlertDialog());

        PlayAdsInitializerTest.answerConsent();
        // Visibility is read only in onResume, so the screen must pause and resume to pick up the
        // new answer.
        controller.pause().resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertNotSame(consentForm, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failingInitializerIsLoggedAndNothingIsRequiredBeforeInit() throws ReflectiveOperationException {
        AppStart.launch();
        PlayAdsInitializerTest.answerConsent();
        assertTrue(AdsBootstrap.isPrivacyOptionsRequired());

        // The stored answer survives newProcess, yet false is expected until init runs again.
        PlayAdsInitializerTest.newProcess();
        assertFalse(AdsBootstrap.isPrivacyOptionsRequired());
        // A null context makes the start fail; one log line and no exception are expected.
        AdsBootstrap.initIfAvailable(null);
        assertEquals(1, PlayAdsInitializerTest.count("Ads initializer not available"));
    }
}
