/*
 * Shows the launcher layout with a privacy options button that hands this activity to
 * AdsBootstrap.showPrivacyOptions, and refreshes the button's visibility from
 * AdsBootstrap.isPrivacyOptionsRequired on each resume.
 */
package com.dorvalio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorvalio.app.ads.AdsBootstrap;

/**
 * The launcher screen, the only one the return ad shows over.
 */
public final class MainActivity extends Activity {

    private View privacyOptionsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field because onResume reads it, and onResume always runs after onCreate has
        // set it.
        privacyOptionsButton = findViewById(R.id.privacy_options);
        privacyOptionsButton.setOnClickListener(view -> AdsBootstrap.showPrivacyOptions(this));
    }

    /**
     * Checked on every resume, since the consent answer can change while the screen is away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        privacyOptionsButton.setVisibility(
                AdsBootstrap.isPrivacyOptionsRequired() ? View.VISIBLE : View.GONE);
    }
}
