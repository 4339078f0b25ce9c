/*
 * Robolectric tests of app start. They cover the image loader and the photo store being ready once
 * the camera screen opens, and the launcher screen either moving on when the camera permission is
 * granted or showing an info panel when it is denied. They also check how an opened notification
 * is logged. Each test first sets up the simulated device through Device.
 */
package com.talrilix.frontflashcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.talrilix.frontflashcamera.media.PhotoStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startSetsUpTheImageLoaderAndLoadsTheStoredPhotos() throws Exception {
        // the photo is written before launch, so a count of 1 shows that start loaded the folder
        Device.photo("1.jpg", 1000);
        Activity screen = Device.launchCamera().get();
        assertTrue(screen instanceof MainActivity);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(1, PhotoStore.getInstance().getCount());
    }

    @Test
    public void cameraGrantedInTheDialogOpensTheCameraScreen() throws Exception {
        // no permissions are granted here, so the launcher has to ask for the camera
        Device.setUp();
        Activity gate = Device.launch().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        // granted in the shadow as well, so a permission check made inside the callback also
        // passes
        shadowOf(gate.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // the launcher finishes once it has started the camera screen
        assertTrue(gate.isFinishing());
    }

    @Test
    public void cameraDeniedShowsTheInfoPanelWhoseButtonOpensTheAppSettings() throws Exception {
        Device.setUp();
        Activity gate = Device.launch().get();
        gate.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        View info = gate.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // only the permission request was started, not the camera screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gate).getNextStartedActivity().getAction());
        // the queue is empty after the request, so no camera screen start is pending
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());

        ((ViewGroup) info).getChildAt(0).performClick();
        // the panel's first child acts as its button and opens this package's app details page in
        // Settings
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talrilix.frontflashcamera", settings.getData().toString());
    }

    @Test
    public void openedNotificationLogsItsKeyAndPressedButton() throws Exception {
        Device.setUp();
        // a custom key and a pressed button id produce two lines under the OneSignalExample tag,
        // the key first
        OneSignal.deliverOpened(new JSONObject().put("customkey", "sale"), "buy");
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) lines.add(item.msg);
        assertEquals(List.of("customkey set with value: sale", "Button pressed with id: buy"), lines);

        // the log is cleared so the next check sees only the second delivery
        ShadowLog.reset();
        OneSignal.deliverOpened(null, null);
        // with no data and no button id, nothing is logged
        assertTrue(ShadowLog.getLogsForTag("OneSignalExample").isEmpty());
    }
}
