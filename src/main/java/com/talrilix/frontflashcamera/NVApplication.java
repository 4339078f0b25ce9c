/*
 * Sets up the app process before any screen opens: it keeps a static handle to itself, configures
 * the shared image loader, loads the photo store, registers itself for activity lifecycle
 * callbacks and starts OneSignal push handling. The lifecycle callbacks only maintain the static
 * resumed flag, and the inner handler only logs what it finds in an opened notification.
 */
package com.talrilix.frontflashcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrilix.frontflashcamera.media.PhotoStore;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NVApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static NVApplication instance;
    /**
     * True from any activity's resume until its pause.
     */
    private static boolean resumed;

    public static Context getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes split out of the main
        // dex can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Every displayImage call without its own options caches in memory and on disk, shows
        // ic_def while loading, for an empty URI and on failure, and applies the EXIF orientation.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.ic_def).showImageForEmptyUri(R.drawable.ic_def).showImageOnFail(R.drawable.ic_def).considerExifParams(true)
                        .build()
                )
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .build());

        // Loads the photo list once at startup so screens can query counts and paths at once.
        PhotoStore.getInstance().reload();
        registerActivityLifecycleCallbacks(this);
        // Subscription is dropped whenever the user turns notifications off for the app.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationHandler())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    private class NotificationHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType type = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            if(data != null) {
                // The null fallback means a missing key is skipped instead of logged as an empty
                // string.
                String key = data.optString("customkey", null);
                if (key != null)
                    Log.i("OneSignalExample", "customkey set with value: " + key);
            }

            // Only a tap on a notification button has an action ID worth logging.
            if (type == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }
    }
}
