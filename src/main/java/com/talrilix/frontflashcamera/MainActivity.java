/*
 * Runs a front-camera style capture screen: a live preview drawn through a GPU filter view, a
 * horizontal list of twelve filters, a capture button, a draggable second capture button and a
 * gallery thumbnail. onCreate binds the views and builds the camera controller, orientation
 * listener and filter list, and after the first layout it places the filter list and the draggable
 * button. Each onResume checks camera permission, builds a fresh preview view, starts the camera
 * and restores the saved filter; each onPause stops the camera, removes that view and saves
 * preferences. A capture goes through the storage permission check, saves the filtered frame,
 * records it in PhotoStore, flashes the screen and registers the file with the media store. The
 * index currentFilter ties together the list highlight, the filter switch and the stored
 * "currentEffect" preference.
 */
package com.talrilix.frontflashcamera;

import android.Manifest;
import android.animation.Animator;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilix.frontflashcamera.util.CameraController;
import com.talrilix.frontflashcamera.media.PhotoStore;
import com.talrilix.frontflashcamera.util.Preferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Serves as the click listener for the effect, capture, photo and gallery buttons, and as the
 * touch listener only for the draggable photo button.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    // views
    private GPUImageView cameraView;
    private TextView infoText;
    /**
     * flashView is the overlay faded in and reset on each capture; infoLayout is the permission
     * prompt that the back key and its settings button dismiss.
     */
    private View infoLayout, bottomBar, effectButton, flashView;
    private ImageView focusImage, captureButton, photoButton, galleryImage;
    private RecyclerView filterList;
    private RelativeLayout rootLayout;
    //variables
    private Camera getCamera() {
        // Asks the controller on every call, so the result can be null while the camera is not
        // open; each caller checks for that.
        return cameraController.getCamera();
    }
    private CameraController cameraController;
    private OrientationEventListener orientationListener;
    /**
     * rotation takes the values 0, 90 or 270 from the orientation listener; the drag offsets are
     * taken on touch-down; screenWidth bounds horizontal dragging.
     */
    private int rotation = 0, dragOffsetX, dragOffsetY, screenWidth, screenHeight;
    /**
     * The index runs from 0 to 11 and must line up with the cases in applyFilter and the rows of
     * FilterAdapter's arrays; it is saved as "currentEffect".
     */
    private int currentFilter = 0;
    /**
     * Created with the activity on the main thread, so posted runnables can touch views.
     */
    private Handler handler = new Handler();
    /**
     * showFocusAt removes this runnable before each new tap, so a hide scheduled for an earlier
     * tap cannot hide the newer indicator early.
     */
    private Runnable hideFocusRunnable = new Runnable() {
        @Override
        public void run() {
            focusImage.setVisibility(View.GONE);
        }
    };
    /**
     * Stays at -1 until the first-layout listener in onCreate records the real height, and this
     * listener is registered only after that.
     */
    private int lastRootHeight = -1;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // When the root shrinks or grows, the photo button moves by the same amount to keep
            // its distance from the bottom; for example, with height going from 1800 to 1600, a
            // top margin of 1500 becomes 1300.
            if (lastRootHeight != rootLayout.getHeight()) {
                RelativeLayout.LayoutParams newlayoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                //change this photo button position
                newlayoutParams.topMargin-=lastRootHeight-rootLayout.getHeight();
                // A large shrink could push the margin negative, so it is clamped to the top edge.
                if(newlayoutParams.topMargin <0)newlayoutParams.topMargin =0;
                photoButton.setLayoutParams(newlayoutParams);
                lastRootHeight = rootLayout.getHeight();
            }
        }
    };
    //check if there is permission to access external storage, request it otherwise
    private boolean ensureStoragePermission() {
        // The request is asynchronous, so this returns false at once; request code 100 is matched
        // in onRequestPermissionsResult, which retries the capture after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            return false;
        }
        return true;
    }
    //apply the selected filter
    private void applyFilter() {

        ((LinearLayoutManager) filterList.getLayoutManager()).scrollToPositionWithOffset(currentFilter - 2, 0);

        // The scroll above keeps the chosen item about two places from the list's left edge. An
        // index outside 0 to 11 matches no case, so the previous filter stays on the preview.
        switch (currentFilter) {
            case 0:
                applyNoFilter();
                break;
            case 1:
                applyTanosFilter();
                break;
            case 2:
                applyCoolFilter();
                break;
            case 3:
                applyVintageFilter();
                break;
            case 4:
                applyBwFilter();
                break;
            case 5:
                applyBwHiContrastFilter();
                break;
            case 6:
                applyRetroFilter();
                break;
            case 7:
                applyVignetteFilter();
                break;
            case 8:
                applyRedFilter();
                break;
            case 9:
                applyGreenFilter();
                break;
            case 10:
                applyBlueFilter();
                break;
            case 11:
                applyFalseColorFilter();
                break;
        }
    }
    //show focus image when user make tap action
    private void showFocusAt(Rect coordAtCamera, Point coordAtScreen) {
        // Does nothing while the camera is not open.
        if (getCamera() != null) {
            try {
                // A pending hide is cancelled first so the indicator shown below stays up until
                // this tap's own focus result.
                handler.removeCallbacks(hideFocusRunnable);
                focusImage.setImageResource(R.drawable.focus);
                Camera.Parameters params = getCamera().getParameters();
                // Without focus-area support the method returns before the indicator is placed or
                // made visible.
                if (params.getMaxNumFocusAreas() == 0) {
                    return;
                }
                Rect focusRect = new Rect();
                // Maps view pixels to the camera's -1000 to 1000 area grid with x * 2000 / width -
                // 1000; on a 1080-wide view, x = 0 gives -1000, x = 540 gives 0 and x = 1080 gives
                // 1000, using integer division.
                focusRect.set(coordAtCamera.left * 2000 / cameraView.getWidth() - 1000, coordAtCamera.top * 2000 / cameraView.getHeight() - 1000, coordAtCamera.right * 2000 / cameraView.getWidth() - 1000, coordAtCamera.bottom * 2000 / cameraView.getHeight() - 1000);
                // A touch near an edge reaches past the grid; the part outside is cut off.
                focusRect.intersect(-1000, -1000, 1000, 1000);
                List<Camera.Area> focusList = new ArrayList<>();
                // One area at weight 1000, the highest weight Camera.Area takes, so all focus
                // metering comes from the tapped region.
                Camera.Area focusArea = new Camera.Area(focusRect, 1000);
                focusList.add(focusArea);
                // The parameters are written back before autoFocus starts, so this scan uses auto
                // mode and the new area.
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                params.setFocusAreas(focusList);
                getCamera().setParameters(params);
                getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The icon changes to show success or failure, and the indicator is hidden
                        // one second later.
                        focusImage.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        handler.postDelayed(hideFocusRunnable, 1000);
                    }
                });
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The indicator is centred on the raw screen point, while the focus rectangle
                // above uses view-local coordinates, because its margins are set in the root
                // layout.
                layout.setMargins(coordAtScreen.x - focusImage.getWidth() / 2, coordAtScreen.y - focusImage.getHeight() / 2, 0, 0);
                focusImage.setVisibility(View.VISIBLE);
                focusImage.setLayoutParams(layout);
            } catch (Exception ex) {
                ex.printStackTrace();
                focusImage.setImageResource(R.drawable.focus_failed);
                handler.postDelayed(hideFocusRunnable, 1000);
            }
        }
    }
    //insert the image into the main gallery
    private void insertImage(File savedFile, ContentValues values) {
        // The image is inserted directly into the media store; only if that insert throws is the
        // file path passed to the media scanner, whose completion callback does nothing.
        boolean mediaStoreAvailable = true;
        try {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            mediaStoreAvailable = false;
        }
        if (!mediaStoreAvailable) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //update the galley view on corner
    private void updateThumbnail(boolean animate) {
        // A null path means no photos are stored, and the thumbnail is left as it was.
        String photoPath = PhotoStore.getInstance().getLatestPhotoPath();
        if (photoPath != null) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photoPath)).toString(), galleryImage);
        }

        // onResume passes false to refresh the thumbnail only; a capture passes true to add the
        // flash.
        if (!animate) return;

        // Fades the overlay to fully opaque over 200 ms, then snaps it back to transparent when
        // the animation ends, which gives a brief flash; a cancelled animation leaves the alpha
        // where it stopped.
        flashView.animate()
                .alpha(1.0f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flashView.setAlpha(0.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }
    //save the preferences
    private void savePreferences() {
        // These keys are read back in onResume ("currentEffect") and in onCreate's first-layout
        // listener ("btnPhotoX", "btnPhotoY").
        Preferences.putInt(this, "currentEffect", currentFilter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
        // The margins are stored, not the view's X and Y, because onCreate restores the button by
        // setting these same margins.
        Preferences.putInt(this,"btnPhotoX",layoutParams.leftMargin);
        Preferences.putInt(this,"btnPhotoY",layoutParams.topMargin);
    }
    //apply no filter
    private void applyNoFilter() {
        // A monochrome filter at intensity 0 leaves colours unchanged, so "no filter" still keeps
        // a filter object installed on the view.
        cameraView.setFilter(new GPUImageMonochromeFilter(0.0f, new float[]{1f, 0f, 0f, 1f}));
    }
    //apply RETRO effect
    private void applyRetroFilter() {
        // The group runs its filters in list order, so sepia is applied first and the vignette
        // darkens the toned image.
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageSepiaToneFilter());
        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        // Centred at the normalised middle with a black colour, the darkening ramps in between 0.4
        // and 0.6 of the distance from the centre.
        filters.add(new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.4f, 0.6f));
        cameraView.setFilter(new GPUImageFilterGroup(filters));
    }
    //apply VINTAGE effect
    private void applyVintageFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        // Halves the saturation, then adds a light sepia at 0.1, then a soft vignette that ramps
        // from 0.1 to 0.8.
        filters.add(new GPUImageSaturationFilter(0.5f));
        filters.add(new GPUImageSepiaToneFilter(0.1f));
        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        filters.add(new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.1f, 0.8f));
        cameraView.setFilter(new GPUImageFilterGroup(filters));
    }
    //apply FALSE COLOR
    private void applyFalseColorFilter() {
        cameraView.setFilter(new GPUImageFalseColorFilter());
    }
    //apply COOL effect
    private void applyCoolFilter() {
        // A colour temperature of 2000 with zero tint sets the look of the "COOL" entry.
        cameraView.setFilter(new GPUImageWhiteBalanceFilter(2000.0f, 0.00f));
    }
    //apply black and white filter
    private void applyBwFilter() {
        cameraView.setFilter(new GPUImageGrayscaleFilter());
    }
    //apply black and white filter with high constrast
    private void applyBwHiContrastFilter() {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageGrayscaleFilter());
        // Applied after grayscale, a contrast of 2.0 doubles the contrast of the grey image.
        filters.add(new GPUImageContrastFilter(2.0f));
        cameraView.setFilter(new GPUImageFilterGroup(filters));
    }
    //apply vignette filter
    private void applyVignetteFilter() {
        PointF centerPoint = new PointF();
        centerPoint.x = 0.5f;
        centerPoint.y = 0.5f;
        // With start 0 the darkening begins at the centre and reaches full strength at 0.75.
        cameraView.setFilter(new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 0.75f));
    }
    //apply red filter
    private void applyRedFilter() {
        // At intensity 1 the image is fully replaced by its luminance tinted with the given
        // colour, here pure red; the green and blue entries differ only in that colour.
        cameraView.setFilter(new GPUImageMonochromeFilter(1f, new float[]{1f, 0f, 0f, 1f}));
    }
    //apply green filter
    private void applyGreenFilter() {
        cameraView.setFilter(new GPUImageMonochromeFilter(1f, new float[]{0f, 0.8235294f, 0f, 1f}));
    }
    //apply blue filter
    private void applyBlueFilter() {
        cameraView.setFilter(new GPUImageMonochromeFilter(1f, new float[]{0f, 0f, 1f, 1f}));
    }
    //apply tanos filter
    private void applyTanosFilter() {
        // Rotates the hue by 285 degrees, which is the same as turning it back by 75.
        cameraView.setFilter(new GPUImageHueFilter(360f - 75f));
    }
    //take the image function
    private void takePicture() {
        // Without storage permission the request is made and the capture happens later from
        // onRequestPermissionsResult; with no open camera it returns silently.
        if (!ensureStoragePermission()) return;
        if (getCamera() == null) return;
        savePhoto();
    }
    //save the image on device
    private void savePhoto() {
        // The file name is the current time in milliseconds, and it is used both for saving and
        // for rebuilding the path in the callback.
        final String fileName = System.currentTimeMillis() + ".jpg";
        cameraView.saveToPictures(getString(R.string.folder_name), fileName, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri) {
                // The file is rebuilt from PhotoStore's folder and the same name rather than from
                // the returned uri, so that folder must be the one saveToPictures writes to.
                File savedFile = new File(PhotoStore.getFolder(), fileName);
                // The photo is added before updateThumbnail so the newest path is the one shown.
                PhotoStore.getInstance().addPhoto(savedFile);
                updateThumbnail(true);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                // The bucket id is the hash of the lower-cased full path.
                values.put(MediaStore.Images.Media.BUCKET_ID, savedFile.toString().toLowerCase(Locale.US).hashCode());
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, savedFile.getName().toLowerCase(Locale.US));
                values.put(MediaStore.Images.ImageColumns.DATA, savedFile.getAbsolutePath());
                insertImage(savedFile, values);
            }
        });
    }
    //open the app settings so the user can grant the permissions
    public void btnTurnOn_Click(View v) {
        // Hides the permission prompt and opens the system details screen for this package, where
        // the user can grant storage access.
        infoLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    //set up the camera
    void setupCamera() {
        // Create the preview view and add it to the root layout above the bottom bar.
        cameraView = new GPUImageView(this);
        // Called on every resume, because onPause removes the previous preview view; inserting it
        // at index 0 keeps it under the other children of the root layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomBar);
        rootLayout.addView(cameraView, 0, layoutParams);
        cameraController.attachView(cameraView);
        //set up for touch action
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down is handled; returning false leaves the gesture unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    float px = event.getX();
                    float py = event.getY();
                    // Half the contact ellipse's axes set a box around the local touch point; for
                    // example, major 40 and minor 30 at (100, 200) give (80, 185, 120, 215).
                    float rawWidth = event.getTouchMajor() / 2;
                    float rawHeight = event.getTouchMinor() / 2;
                    Rect touchRect = new Rect((int) (px - rawWidth), (int) (py - rawHeight), (int) (px + rawWidth), (int) (py + rawHeight));
                    showFocusAt(touchRect, new Point((int) x, (int) y));
                }
                return false;
            }
        });
    }
    //read the screen size
    public void readScreenSize() {
        // The pixel sizes of the default display bound horizontal dragging in onTouch.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
    //when back was press
    @Override
    public void onBackPressed() {
        // Back first dismisses the permission prompt, and only leaves the screen when the prompt
        // is hidden.
        if (infoLayout.getVisibility() == View.VISIBLE) {
            infoLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
    //when user click on button
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btnEffect:
                // Toggling the selected state slides the list up to sit above the bottom bar, or
                // back down to the bottom bar's top, where onCreate parks it.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    filterList.animate().y(bottomBar.getY() - filterList.getHeight());
                } else {
                    filterList.animate().y(bottomBar.getY());
                }
                break;
            // Both buttons capture; clicks on the photo button come from performClick in onTouch,
            // because onTouch consumes its raw touches.
            case R.id.btnPhoto:
            case R.id.btnCapture:
                AppUtils.onUserAction(getApplicationContext());
                takePicture();
                break;
            case R.id.imgGallery:
                AppUtils.onUserAction(getApplicationContext());
                // The gallery opens first and, when photos exist, the viewer for position 0 is
                // started after it so it shows on top.
                Intent galleryIntent = new Intent(this,GalleryActivity.class);
                startActivity(galleryIntent);
                if (PhotoStore.getInstance().getCount() > 0) {
                    Intent photoIntent = new Intent(this,PhotoViewActivity.class);
                    photoIntent.putExtra("pos", 0);
                    startActivity(photoIntent);
                }
                break;
        }
    }
    //when main activity was create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablets are locked to landscape before the layout is set.
        if (isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        //assign and read the components
        View view = getWindow().getDecorView().getRootView();
        AppUtils.setupView(getApplicationContext(), view);
        readScreenSize();
        infoLayout = findViewById(R.id.layInfo);
        infoText = (TextView) findViewById(R.id.txtInfo);
        bottomBar = findViewById(R.id.bottomBar);
        effectButton = findViewById(R.id.btnEffect);
        flashView = findViewById(R.id.viewAnim);
        rootLayout = (RelativeLayout) findViewById(R.id.layRoot);
        focusImage = (ImageView) findViewById(R.id.imgFocus);
        captureButton = (ImageView) findViewById(R.id.btnCapture);
        photoButton = (ImageView) findViewById(R.id.btnPhoto);
        galleryImage = (ImageView) findViewById(R.id.imgGallery);
        //assing onlisteners for component
        effectButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        galleryImage.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        photoButton.setOnTouchListener(this);
        // Created once; onResume starts the camera and onPause stops it.
        cameraController = new CameraController(this);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int value) {
                // Readings from 315 to 45 and from 135 to 225 map to 0, 45 to 135 maps to 90, and
                // 225 to 315 maps to 270; for example, 100 gives 90.
                if (value == ORIENTATION_UNKNOWN) return;
                if (value >= 315 || value < 45) {
                    rotation = 0;
                } else if (value >= 45 && value < 135) {
                    rotation = 90;
                } else if (value >= 135 && value < 225) {
                    rotation = 0;
                } else if (value >= 225 && value < 315) {
                    rotation = 270;
                }
            }
        };
        //set up for Recylerview component
        filterList = (RecyclerView) findViewById(R.id.filtersRecycle);
        filterList.setHasFixedSize(true);
        // A horizontal list, with an adapter that supplies the twelve filter rows.
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(new FilterAdapter());
        //place the filter list and restore the photo button position after the first layout
        filterList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes this run once, after the first layout, when the bottom bar
                // and capture button have measured positions.
                filterList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                filterList.setY(bottomBar.getY());
                //read the position of photo button
                int x = Preferences.getInt(MainActivity.this,"btnPhotoX",-1);
                int y = Preferences.getInt(MainActivity.this,"btnPhotoY",-1);
                // -1 means nothing is saved yet, so the photo button starts over the capture
                // button; its Y is the bar's Y plus the button's Y inside the bar, giving root
                // coordinates.
                if (x == -1 || y ==-1) {
                    x = (int) captureButton.getX();
                    y = (int) (bottomBar.getY() + captureButton.getY());
                }
                RelativeLayout.LayoutParams newlayoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                newlayoutParams.leftMargin = x;
                newlayoutParams.topMargin = y;
                photoButton.setLayoutParams(newlayoutParams);
                // The baseline height is recorded before layoutListener is registered, so its
                // first call sees no change.
                lastRootHeight = rootLayout.getHeight();
                rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the resize listener added in onCreate's first-layout pass.
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    //when pause the activity
    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped before the GPU view pauses and is removed; onResume builds a new
        // view through setupCamera.
        cameraController.stopCamera();
        if (cameraView != null) {
            cameraView.onPause();
            rootLayout.removeView(cameraView);
        }
        orientationListener.disable();
        // Preferences are saved on every pause, so the filter and button position survive the
        // activity being destroyed.
        savePreferences();
    }
    //when request permisions to access storage
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        // Any single denied entry makes isGranted false.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:
                if (isGranted) {
                    // The capture is retried one second later, and only if a preview view exists;
                    // takePicture checks the permission and the camera again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (cameraView != null) {
                                takePicture();
                            }
                        }
                    }, 1000);
                } else {
                    //there is no storage permission
                    infoText.setText(getString(R.string.capture_permission));
                    // The prompt's button calls btnTurnOn_Click to open the app's settings.
                    infoLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    //when resume the app
    @Override
    protected void onResume() {
        super.onResume();
        focusImage.setVisibility(View.GONE);
        // Without camera permission the activity hands off to PermissionsActivity and finishes;
        // the return skips all camera setup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
            return;
        }
        // Any exception during setup shows a toast and skips the remaining steps, including
        // restoring the filter and thumbnail.
        try {
            setupCamera();
            cameraController.startCamera();
            // The saved filter is reapplied to each new preview view, defaulting to 0 ("NO
            // FILTER").
            currentFilter = Preferences.getInt(this, "currentEffect", 0);
            applyFilter();
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
            // The store is reloaded before the thumbnail reads the latest path.
            PhotoStore.getInstance().reload();
            updateThumbnail(false);
        } catch (Exception ex) {
            Toast.makeText(this, "Failed to open the camera", Toast.LENGTH_LONG).show();
        }
    }
    //drag vars
    private long touchDownTime;
    /**
     * The touch-down point in view-local coordinates is used only for the drag threshold;
     * positions use raw screen coordinates.
     */
    private float touchDownX, touchDownY;
    private boolean dragging;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Masking drops the pointer-index bits, so multi-touch variants of these actions match the
        // cases too.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
                RelativeLayout.LayoutParams newlayoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                // This stores the finger's offset from the button's margins so the button follows
                // without jumping; for example, a raw X of 500 with a left margin of 450 gives an
                // offset of 50.
                dragOffsetX = x - newlayoutParams.leftMargin;
                dragOffsetY = y - newlayoutParams.topMargin;
                photoButton.setPressed(true);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag is recognised only after the tap timeout and a move beyond one eighth of
                // the button's width on either axis; for example, a width of 160 gives 20 pixels,
                // with integer division.
                if (!dragging && System.currentTimeMillis() - touchDownTime >= ViewConfiguration.getTapTimeout()) {
                    float dx = Math.abs(touchDownX - event.getX());
                    float dy = Math.abs(touchDownY - event.getY());
                    if (dx > photoButton.getWidth() / 8 || dy > photoButton.getWidth() / 8) {
                        photoButton.setPressed(false);
                        dragging = true;
                        // The move that starts a drag returns without repositioning. Moves before
                        // a drag is recognised still fall through to the code below and move the
                        // button.
                        return true;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                float newLeftMargin = x - dragOffsetX;
                float newTopMargin = y - dragOffsetY;
                // Clamps the button horizontally to the screen width and vertically to the root
                // layout's height.
                if (newLeftMargin < 0) {
                    newLeftMargin = 0;
                } else if (newLeftMargin + photoButton.getWidth() > screenWidth) {
                    newLeftMargin = screenWidth - photoButton.getWidth();
                }
                if (newTopMargin < 0) {
                    newTopMargin = 0;
                } else if (newTopMargin + photoButton.getHeight() > rootLayout.getHeight()) {
                    newTopMargin = rootLayout.getHeight() - photoButton.getHeight();
                }
                layoutParams.leftMargin = (int) newLeftMargin;
                layoutParams.topMargin = (int) newTopMargin;
                photoButton.setLayoutParams(layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                photoButton.setPressed(false);
                // A touch that never became a drag counts as a tap, and performClick routes it to
                // onClick and a capture.
                if (!dragging) {
                    photoButton.performClick();
                } else {
                    RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) photoButton.getLayoutParams();
                    // If either the left or right edge of the photo button falls strictly inside
                    // the capture button's horizontal span, the button snaps to the capture
                    // button's X; for example, with capture at X 400 and width 160, a left margin
                    // of 450 snaps to 400.
                    if ((newLayoutParams.leftMargin > captureButton.getX() && newLayoutParams.leftMargin < captureButton.getX() + captureButton.getWidth()) || (newLayoutParams.leftMargin + photoButton.getWidth() > captureButton.getX() && newLayoutParams.leftMargin + photoButton.getWidth() < captureButton.getX() + captureButton.getWidth())) {
                        newLayoutParams.leftMargin = (int)captureButton.getX();
                    }
                    // Does the same vertically against the capture button's root Y, which is the
                    // bar's Y plus its Y inside the bar.
                    if ((newLayoutParams.topMargin > bottomBar.getY() + captureButton.getY() && newLayoutParams.topMargin < bottomBar.getY() + captureButton.getY() + captureButton.getHeight()) || (newLayoutParams.topMargin + photoButton.getHeight() > bottomBar.getY() + captureButton.getY() && newLayoutParams.topMargin + photoButton.getHeight() < bottomBar.getY() + captureButton.getY() + captureButton.getHeight())) {
                        newLayoutParams.topMargin = (int) (bottomBar.getY() + captureButton.getY());
                    }
                    photoButton.setLayoutParams(newLayoutParams);
                }
                break;
        }
        // Every touch is consumed, so the button's own click handling runs only through
        // performClick.
        return true;
    }
    //Recycleview Adapter
    public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Icons, names and the cases in applyFilter share one order; a row's position is the
         * filter index.
         */
        int[] filterIcons = new int[]{
                R.drawable.filter_none,
                R.drawable.filter_tanos,
                R.drawable.filter_cool,
                R.drawable.filter_vintage,
                R.drawable.filter_bw,
                R.drawable.filter_bw_hc,
                R.drawable.filter_retro,
                R.drawable.filter_vignette,
                R.drawable.filter_red,
                R.drawable.filter_green,
                R.drawable.filter_blue,
                R.drawable.filter_false_colors
        };

        String[] filterNames = new String[]{
                "NO FILTER",
                "TANOS",
                "COOL",
                "VINTAGE",
                "B & W",
                "B & W HI CON",
                "RETRO",
                "VIGNETTE",
                "RED",
                "GREEN",
                "BLUE",
                "FALSE C"
        };
        @Override
        public int getItemCount() {
            // The icon array's length sets the row count, 12.
            return filterIcons.length;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final FilterViewHolder vh = (FilterViewHolder) holder;
            vh.icon.setImageResource(filterIcons[position]);
            vh.nameText.setText(filterNames[position]);
            // A yellow border marks the row whose position equals currentFilter.
            vh.icon.setBorderColor(currentFilter == position ? Color.YELLOW : Color.TRANSPARENT);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int lastFilter = currentFilter;
                    // The position is read when the click happens rather than captured when the
                    // row is bound.
                    currentFilter = vh.getAdapterPosition();
                    // Both rows are rebound so the old one loses its border and the new one gains
                    // it.
                    notifyItemChanged(lastFilter);
                    notifyItemChanged(currentFilter);
                    applyFilter();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated without attaching it, because the RecyclerView adds it to the
            // list itself.
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false));
        }

        /**
         * Keeps the icon and name views looked up once per inflated row for reuse in
         * onBindViewHolder.
         */
        private class FilterViewHolder extends RecyclerView.ViewHolder {
            CircleImageView icon;
            TextView nameText;
            FilterViewHolder(View itemView) {
                super(itemView);
                icon = (CircleImageView) itemView.findViewById(R.id.imgFilter);
                nameText = (TextView) itemView.findViewById(R.id.txtFilterName);
            }
        }
    }
}
