/*
 * Robolectric tests of the camera screen. They cover which camera is opened and when it is
 * released, the sliding filter strip and its remembered choice, tap to focus, the draggable photo
 * button, capture behind the storage permission, and the corner thumbnail. Two shadows replace the
 * GPU view's capture and the media scanner, so capture runs without OpenGL or a scanner service.
 * Helpers reach the preview and, by reflection, its camera. They also read drawable resource ids
 * and send synthetic touches.
 */
package com.talrilix.frontflashcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilix.frontflashcamera.media.PhotoStore;
import com.talrilix.frontflashcamera.util.CameraController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import de.hdodenhof.circleimageview.CircleImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;

/**
 * both shadows apply to every test in the class
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.FrameShadow.class, CameraTest.ScannerShadow.class})
public class CameraTest {
    /** The frame that the GPU would give: no GL runs here. */
    @Implements(GPUImageView.class)
    public static class FrameShadow extends ShadowViewGroup {
        @Implementation
        public Bitmap capture() {
            // a blank 40×30 ARGB bitmap, enough for capture to write a real image file
            return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        }
    }

    /** The media scanner answers with its content:// URI, as on a device. */
    @Implements(android.media.MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        public static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                    android.media.MediaScannerConnection.OnScanCompletedListener callback) {
            // answers at once, on the caller's thread, for the first path only, so the capture
            // flow continues within the same call
            callback.onScanCompleted(paths[0], android.net.Uri.parse("content://media/external/images/media/7"));
        }
    }

    private static void idle(long millis) {
        // moves the main looper's clock forward, running posted and delayed work due by then, such
        // as animations
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Camera camera(MainActivity activity) throws Exception {
        // reads MainActivity's private cameraController field by reflection, so renaming that
        // field breaks these tests
        Field field = MainActivity.class.getDeclaredField("cameraController");
        field.setAccessible(true);
        return ((CameraController) field.get(activity)).getCamera();
    }

    private static GPUImageView preview(MainActivity activity) {
        // the preview is layRoot's first child while the screen is resumed
        return (GPUImageView) ((RelativeLayout) activity.findViewById(R.id.layRoot)).getChildAt(0);
    }

    private static int resId(ImageView view) {
        // the id of the resource the drawable was made from, used to tell the focus,
        // focus_succeed, focus_failed and ic_def images apart
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // a single-pointer event with down time and event time both now and meta state 0, sent
        // straight to the view's touch handling
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void previewUsesFrontCameraAndReleasesItOnPause() throws Exception {
        ActivityController<MainActivity> controller = Device.launchCamera();
        Camera camera = camera(controller.get());
        // Device registers the back camera as 0 and the front one as 1, so 1 shows the front
        // camera was chosen; 90 is its orientation of 270 turned back at rotation 0: (360 - 270) %
        // 360
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        controller.pause();
        // pausing releases the camera and takes the preview out of layRoot; resuming puts a new
        // one in
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(((RelativeLayout) controller.get().findViewById(R.id.layRoot)).getChildAt(0) instanceof GPUImageView);
        controller.resume();
        assertNotNull(preview(controller.get()));
    }

    @Test
    public void previewFallsBackToTheFirstCameraWithoutAFrontOne() throws Exception {
        Device.setUp(Manifest.permission.CAMERA);
        // the cleared list leaves only a back camera at id 0, which the fallback opens
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // built directly rather than through the launcher, since the camera permission is already
        // granted
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void filterStripSlidesAndTheChosenFilterIsAppliedAndRemembered() throws Exception {
        ActivityController<MainActivity> controller = Device.launchCamera();
        MainActivity activity = controller.get();
        View effect = activity.findViewById(R.id.btnEffect);
        RecyclerView strip = activity.findViewById(R.id.filtersRecycle);
        View bar = activity.findViewById(R.id.bottomBar);
        // the strip starts with its top at the bar's top, hidden behind it; 0.5 px tolerance for
        // float positions
        assertEquals(bar.getY(), strip.getY(), 0.5f);
        effect.performClick();
        // a second of looper time lets the slide finish; the strip then sits one strip height
        // above the bar
        idle(1000);
        assertTrue(effect.isSelected());
        assertEquals(bar.getY() - strip.getHeight(), strip.getY(), 0.5f);
        effect.performClick();
        idle(1000);
        assertEquals(bar.getY(), strip.getY(), 0.5f);

        // before any choice is made, the preview carries a monochrome filter
        assertTrue(preview(activity).getFilter() instanceof GPUImageMonochromeFilter);
        // the item at position 3 applies a filter group
        strip.findViewHolderForLayoutPosition(3).itemView.performClick();
        idle(1000);
        assertTrue(preview(activity).getFilter() instanceof GPUImageFilterGroup);
        CircleImageView chosen = strip.findViewHolderForLayoutPosition(3).itemView.findViewById(R.id.imgFilter);
        CircleImageView other = strip.findViewHolderForLayoutPosition(4).itemView.findViewById(R.id.imgFilter);
        // the chosen item's circle gets a yellow border and the others a transparent one
        assertEquals(Color.YELLOW, chosen.getBorderColor());
        assertEquals(Color.TRANSPARENT, other.getBorderColor());

        // destroyed and rebuilt, the screen restores the filter group, so the choice outlives the
        // activity
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(preview(again).getFilter() instanceof GPUImageFilterGroup);
    }

    @Test
    public void tapFocusesOnTheTouchedAreaAndShowsTheResult() throws Exception {
        MainActivity activity = Device.launchCamera().get();
        Camera camera = camera(activity);
        ((ShadowCamera.ShadowParameters) Shadow.extract(camera.getParameters())).setMaxNumFocusAreas(1);
        GPUImageView preview = preview(activity);
        ImageView focus = activity.findViewById(R.id.imgFocus);
        // a touch at a quarter of the width and three quarters of the height; camera focus areas
        // run from -1000 to 1000 on both axes, so it maps to about (-500, 500)
        touch(preview, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() * 3 / 4f);

        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertEquals(-500, area.left, 10);
        assertEquals(500, area.top, 10);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        assertEquals(View.VISIBLE, focus.getVisibility());
        assertEquals(R.drawable.focus, resId(focus));
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) focus.getLayoutParams();
        // the focus icon is centred on the touch horizontally: leftMargin is the touch x minus
        // half the icon's width
        assertEquals(preview.getWidth() / 4 - focus.getWidth() / 2, at.leftMargin, 1);

        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // success swaps in focus_succeed and a second later hides the icon; after another tap, a
        // failed focus shows focus_failed
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(R.drawable.focus_succeed, resId(focus));
        idle(1000);
        assertEquals(View.GONE, focus.getVisibility());
        touch(preview, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        assertEquals(R.drawable.focus_failed, resId(focus));
    }

    @Test
    public void photoButtonDragsWithinTheScreenSnapsToCaptureAndIsRemembered() throws Exception {
        ActivityController<MainActivity> controller = Device.launchCamera();
        MainActivity activity = controller.get();
        ImageView photo = activity.findViewById(R.id.btnPhoto);
        View capture = activity.findViewById(R.id.btnCapture);
        View root = activity.findViewById(R.id.layRoot);
        int captureY = (int) (activity.findViewById(R.id.bottomBar).getY() + capture.getY());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) photo.getLayoutParams();
        // the photo button starts exactly over the capture button, whose y in root coordinates is
        // the bar's y plus its own y inside the bar
        assertEquals((int) capture.getX(), params.leftMargin);
        assertEquals(captureY, params.topMargin);

        // a tap is a click: the capture asks for storage first
        touch(photo, MotionEvent.ACTION_DOWN, params.leftMargin, params.topMargin);
        // an up right after a down is a tap, which starts a capture and with it the storage
        // request
        touch(photo, MotionEvent.ACTION_UP, params.leftMargin, params.topMargin);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // dragged past the top left corner it stays on screen
        touch(photo, MotionEvent.ACTION_DOWN, params.leftMargin + 10, params.topMargin + 10);
        Thread.sleep(150); // the drag starts after the tap timeout, on the wall clock
        // with the pointer far outside the screen, the margins clamp at 0
        touch(photo, MotionEvent.ACTION_MOVE, -1000, -1000);
        touch(photo, MotionEvent.ACTION_MOVE, -1000, -1000);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.topMargin);
        // and past the bottom right corner
        touch(photo, MotionEvent.ACTION_MOVE, 5000, 5000);
        // the clamp on the far side is the root's size minus the button's size
        assertEquals(root.getWidth() - photo.getWidth(), params.leftMargin);
        assertEquals(root.getHeight() - photo.getHeight(), params.topMargin);
        touch(photo, MotionEvent.ACTION_MOVE, 60, 80);
        touch(photo, MotionEvent.ACTION_UP, 60, 80);
        // the grab point was 10 px right of and below the button's corner, so a pointer at (60,
        // 80) puts the margins at (50, 70)
        assertEquals(50, params.leftMargin);
        assertEquals(70, params.topMargin);

        // dropped overlapping the capture button it snaps onto it
        touch(photo, MotionEvent.ACTION_DOWN, 60, 80);
        Thread.sleep(150); // the drag starts after the tap timeout, on the wall clock
        touch(photo, MotionEvent.ACTION_MOVE, 600, 600);
        // grabbed at (60, 80) with margins (50, 70), the button lands with its corner at the
        // capture's x + 20 and captureY - 30, over the capture button, so it snaps onto it
        touch(photo, MotionEvent.ACTION_MOVE, (int) capture.getX() + 30, captureY - 20);
        touch(photo, MotionEvent.ACTION_UP, (int) capture.getX() + 30, captureY - 20);
        assertEquals((int) capture.getX(), params.leftMargin);
        assertEquals(captureY, params.topMargin);

        // grabbed 10 px in and dropped at (30, 40), the button rests at (20, 30); the rebuilt
        // screen restores that spot, so a position that doesn't snap is stored too
        touch(photo, MotionEvent.ACTION_DOWN, (int) capture.getX() + 10, captureY + 10);
        Thread.sleep(150); // the drag starts after the tap timeout, on the wall clock
        touch(photo, MotionEvent.ACTION_MOVE, 600, 600);
        touch(photo, MotionEvent.ACTION_MOVE, 30, 40);
        touch(photo, MotionEvent.ACTION_UP, 30, 40);
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RelativeLayout.LayoutParams restored = (RelativeLayout.LayoutParams) again.findViewById(R.id.btnPhoto).getLayoutParams();
        assertEquals(20, restored.leftMargin);
        assertEquals(30, restored.topMargin);
    }

    @Test
    public void captureAsksForStorageThenSavesTheFrameAndShowsIt() throws Exception {
        MainActivity activity = Device.launchCamera().get();
        // the first click only asks for storage, so nothing is saved yet
        activity.findViewById(R.id.btnCapture).performClick();
        assertEquals(0, PhotoStore.getInstance().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // once storage is granted the capture resumes off the main thread, so the test idles the
        // looper and then polls
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1000);
        Device.waitFor(() -> PhotoStore.getInstance().getCount() == 1);

        File saved = new File(PhotoStore.getInstance().getPath(0));
        assertTrue(saved.isFile());
        assertEquals(PhotoStore.getFolder(), saved.getParentFile());
        // the file is named by digits alone plus .jpg and sits in the store's folder
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        // a MediaStore images row is inserted with the saved file's path in the DATA column
        assertEquals(saved.getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        ImageView thumbnail = activity.findViewById(R.id.imgGallery);
        // the corner thumbnail changes from ic_def to the loaded image
        Device.waitFor(() -> thumbnail.getDrawable() != null && resId(thumbnail) != R.drawable.ic_def);
    }

    @Test
    public void storageDenialShowsTheInfoPanelWhichBackCloses() throws Exception {
        ActivityController<MainActivity> controller = Device.launchCamera();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.btnCapture).performClick();
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View info = activity.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        // a storage denial shows the panel with the capture_permission text; the first back hides
        // the panel, the second finishes the screen
        assertEquals(activity.getString(R.string.capture_permission),
                ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cornerThumbnailOpensTheGalleryAndTheViewerAtTheFirstItem() throws Exception {
        MainActivity activity = Device.launchCamera().get();
        activity.findViewById(R.id.imgGallery).performClick();
        // with an empty store, a click starts only the gallery
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // with one photo the click starts both; the viewer comes off the queue first, at position
        // 0, then the gallery
        PhotoStore.getInstance().addPhoto(Device.photo("1.jpg", 1000));
        activity.findViewById(R.id.imgGallery).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("pos", -1));
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
