/*
 * Passes the Application to AdsBootstrap.initIfAvailable once per process, right after the base
 * class has finished its own setup.
 */
package com.dorvalio.app;

import android.app.Application;

import com.dorvalio.app.ads.AdsBootstrap;

/**
 * Starts the ads module with the process; builds without it run the same.
 */
public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdsBootstrap.initIfAvailable(this);
    }
}
