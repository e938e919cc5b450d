/*
 * Forwards ads setup and privacy-option calls by reflection to PlayAdsInitializer, so callers
 * compile and run whether or not that class is packaged. Every call repeats the class and method
 * lookup. Any Throwable is caught, including one thrown inside the target method, so failures
 * become a log line or a false result.
 */
package com.dorvalio.app.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Runtime bridge to the Play ads initializer.
 * <p>
 * The initializer is looked up by reflection so that builds without it still run;
 * in that case every call here quietly does nothing.
 */
public final class AdsBootstrap {

    private static final String TAG = "AdsBootstrap";

    private AdsBootstrap() {
    }

    /**
     * The method is invoked with a null receiver, so the target init must be static. An exception
     * raised inside init is logged with the same "not available" message.
     */
    public static void initIfAvailable(Application application) {
        try {
            Class<?> clazz = Class.forName("com.dorvalio.app.ads.PlayAdsInitializer");
            Method initMethod = clazz.getMethod("init", Application.class);
            initMethod.invoke(null, application);
            Log.i(TAG, "Play ads initializer loaded");
        } catch (Throwable t) {
            Log.i(TAG, "Ads initializer not available (non-Play build)");
        }
    }

    public static boolean isPrivacyOptionsRequired() {
        try {
            Class<?> clazz = Class.forName("com.dorvalio.app.ads.PlayAdsInitializer");
            Method method = clazz.getMethod("isPrivacyOptionsRequired");
            Object result = method.invoke(null);
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(result);
        } catch (Throwable t) {
            return false;
        }
    }

    public static void showPrivacyOptions(Activity activity) {
        try {
            Class<?> clazz = Class.forName("com.dorvalio.app.ads.PlayAdsInitializer");
            Method method = clazz.getMethod("showPrivacyOptions", Activity.class);
            method.invoke(null, activity);
        } catch (Throwable t) {
            // Unlike the other two methods, this failure is logged as a warning together with the
            // throwable.
            Log.w(TAG, "Privacy options unavailable", t);
        }
    }
}
