package com.talrilix.frontflashcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.talrilix.frontflashcamera.media.PhotoStore;
import com.onesignal.ab;
import com.onesignal.ac;
import com.onesignal.aj;

import org.json.JSONObject;

public class NVApplication extends android.support.d.b implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static NVApplication instance;
    /**
     * True between an activity's resume and its pause. Only the lifecycle callbacks below write
     * it.
     */
    private static boolean resumed;

    public static Context getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.d.a_2.a(this);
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
        // Assigned first, so code run later in onCreate can already reach getInstance.
        instance = this;

        // 50 * 1024 * 1024 = 52,428,800 bytes. The same ic_def drawable is passed to all three
        // drawable setters.
        d_2.a().a(new e_2.a_2(this)
                .a(new c_2.a_2().a(true).b(true)
                        .a(R.drawable.ic_def).b(R.drawable.ic_def).c(R.drawable.ic_def).c(true)
                        .a()
                )
                .a(50 * 1024 * 1024) // 50 Mb
                .a());

        PhotoStore.getInstance().reload();
        registerActivityLifecycleCallbacks(this);
        aj.a(this)
                .a(new NotificationHandler())
                .a(true)
                .a();
    }

    private class NotificationHandler implements aj.i {
        @Override
        public void a(ac result) {
            ab.a_2 type = result.b.a;
            JSONObject data = result.a.d.f;
            // The payload may be absent. optString with a null fallback returns null when
            // customkey is missing, so nothing is logged then.
            if(data != null) {
                String key = data.optString("customkey", null);
                if (key != null)
                    Log.i("OneSignalExample", "customkey set with value: " + key);
            }

            if (type == ab.a_2.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.b.b);
        }
    }
}
