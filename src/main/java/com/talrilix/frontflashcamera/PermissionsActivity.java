/*
 * Holds the user on a permission screen until the camera permission is granted, then opens
 * MainActivity and finishes. onResume checks the permission on every return and asks the system
 * only once per activity instance; a refusal shows the info layout, whose button opens the app's
 * settings page so the user can grant it there and come back.
 */
package com.talrilix.frontflashcamera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.talrilix.frontflashcamera.media.PhotoStore;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Stops onResume from asking again after the system dialog closes and this activity resumes.
     */
    private boolean permissionRequested;
    private View infoLayout;
    /**
     * Both onResume and onRequestPermissionsResult can succeed for the same grant, so this guard
     * keeps MainActivity from being started twice.
     */
    private boolean navigatedToMain;

    private void openMainActivity() {
        if (!navigatedToMain) {
            navigatedToMain = true;
            // Reloads the photo list now that storage can be read.
            PhotoStore.getInstance().reload();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void btnTurnOn_Click(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        infoLayout = findViewById(R.id.layInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 100 matches the request code passed in onResume.
            case 100:
                // One denied result is enough to stay on this screen; an empty result array skips
                // the loop and opens the main screen.
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED)
                    {
                        infoLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                openMainActivity();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            openMainActivity();
        } else {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        }
    }
}
