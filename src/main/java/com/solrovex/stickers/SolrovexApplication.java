package com.solrovex.stickers;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.NoLoopFresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solrovex.stickers.data.cache.MasterCache;
import com.solrovex.stickers.util.Preferences;
import com.solrovex.stickers.utils.AnalyticUtils;

/**
 * Sets up preferences, the Facebook SDK, the image pipeline and the sticker data before any
 * activity, then hands the push id and token to MasterCache and reports the app open.
 */
public class SolrovexApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        NoLoopFresco.initialize(this);
        MasterCache.initialize(this);

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        MasterCache.getInstance().updateFCMToken(instanceId.getId(), instanceId.getToken());
        AnalyticUtils.sendAppOpenEvent(MasterCache.getInstance().getFcmId());
    }

    /**
     * The Google Analytics tracker, created on first use.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
