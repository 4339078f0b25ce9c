/*
 * finds the first front-facing camera, falling back to id 0, opens it and turns its preview to
 * match the display rotation before handing it to the GPUImageView. attachView has to run before
 * startCamera, which uses the view. stopCamera releases the camera and clears the field, so
 * startCamera can open it again later.
 */
package com.talrilix.frontflashcamera.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

//opens the front camera (else the first one) and hands it to the preview view
public class CameraController {
    private final Activity activity;
    private GPUImageView view;
    private Camera camera;

    public CameraController(Activity activity) {
        this.activity = activity;
    }

    public void attachView(GPUImageView view) {
        this.view = view;
    }

    public Camera getCamera() {
        return camera;
    }

    public void startCamera() {
        // stays 0 when no camera reports front-facing, so the first camera is used
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = id;
                break;
            }
        }
        // read again because after a loop with no front camera info holds the last camera checked,
        // not camera 0
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // the front camera's picture is mirrored, so its turn runs the other way
        int orientation = front ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        // e.g. a front camera with orientation 270 on a display at ROTATION_0 gives (360 - 270) %
        // 360 = 90; a back camera at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0
        camera.setDisplayOrientation(orientation);
        // the view gets the same angle and the front flag as the camera
        view.setUpCamera(camera, orientation, front, false);
    }

    public void stopCamera() {
        if (camera != null) {
            // the preview callback is detached before release, so no further frames are delivered
            // to it
            camera.setPreviewCallback(null);
            camera.release();
            // null marks the camera as stopped: a second stopCamera does nothing and getCamera
            // returns null until the next start
            camera = null;
        }
    }
}
