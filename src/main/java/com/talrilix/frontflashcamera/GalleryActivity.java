/*
 * Shows the stored photos and videos as a grid of square thumbnails, with three columns upright
 * and five when the display is turned sideways. onCreate builds the grid layout manager and the
 * adapter. The adapter reads its count and URIs live from the PhotoStore singleton, so onResume
 * only has to notify it when the store's changed flag is set. Tapping a thumbnail opens
 * PhotoViewActivity at that position, using a shared-element transition on Android M and later.
 * The scroll position is saved when the activity is recreated, and on return from the viewer the
 * grid moves to the item the viewer reports.
 */
package com.talrilix.frontflashcamera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilix.frontflashcamera.util.GridSpacingItemDecoration;
import com.talrilix.frontflashcamera.media.PhotoStore;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Key under which the first fully visible position is stored in the saved-state bundle.
     */
    private static String lastPosKey = "lastPos";
    private GalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * -1 means no position is known yet, and onResume then picks one near the end of the list.
     */
    private int scrollPosition = -1;
    /**
     * Position reported by the viewer on reentry; -1 when none is pending.
     */
    private int reenterPosition = -1;
    /**
     * A single retriever is reused for every video cell the adapter binds, and it is released in
     * onDestroy.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private int screenWidth;
    /**
     * The view holder reads this to size its cells, so it must be final before the adapter creates
     * any holder.
     */
    private int spanCount = 3;

    /**
     * The holder divides this width by spanCount, so onCreate calls this before it sets the
     * adapter.
     */
    public void measureScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Falls back to the current scrollPosition when the viewer sends no "newPosition".
        // Scrolling brings that item into the layout, and findViewByPosition in the exit callback
        // needs it laid out.
        reenterPosition = data.getIntExtra("newPosition", scrollPosition);
        layoutManager.scrollToPosition(reenterPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        View view = getWindow().getDecorView().getRootView();
        AppUtils.setupView(getApplicationContext(), view);
        measureScreenWidth();
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A fresh start leaves scrollPosition at -1, so onResume chooses the starting point
        // instead.
        if (savedInstanceState != null) {
            scrollPosition = savedInstanceState.getInt(lastPosKey, -1);
        }
        // Reset first so the rotation check below alone decides between 3 and 5.
        spanCount = 3;
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Landscape orientations show more columns
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            spanCount = 5;
        }
        RecyclerView rcView = (RecyclerView) findViewById(R.id.recView);
        // Item changes never resize the RecyclerView itself, so it can skip remeasuring.
        rcView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, spanCount);
        rcView.setLayoutManager(layoutManager);

        adapter = new GalleryAdapter();
        rcView.setAdapter(adapter);

        rcView.addItemDecoration(new GridSpacingItemDecoration(spanCount, 10, false));

        // On a fresh start this receives -1, and the real jump happens later in onResume.
        layoutManager.scrollToPosition(scrollPosition);
        // On return from the photo view, map the shared "photo" element to the item the viewer ended on
        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Only remaps when onActivityReenter recorded a position; otherwise the default
                // mapping stands. The reset stops a later transition from targeting a stale item.
                if (reenterPosition > -1) {
                    sharedElements.put("photo", layoutManager.findViewByPosition(reenterPosition));
                    reenterPosition = -1;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before notifying, so each change causes one reload.
        if (PhotoStore.getInstance().changed) {
            PhotoStore.getInstance().changed = false;
            adapter.notifyDataSetChanged();
        }
        if (scrollPosition == -1) {
            // With 20 items this scrolls to 17, near the newest end. Afterwards the field is no
            // longer -1, so this runs once per activity instance.
            scrollPosition = PhotoStore.getInstance().getCount() - 3;
            layoutManager.scrollToPosition(scrollPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from release is printed instead of thrown out of onDestroy.
        try {
            retriever.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the first fully visible item, which onCreate restores through lastPosKey.
        scrollPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        outState.putInt(lastPosKey, scrollPosition);
    }

    public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // The count is read from the store each time, and no copy is kept in the adapter.
            return PhotoStore.getInstance().getCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
            String currPhoto = PhotoStore.getInstance().getUri(position);
            ImageLoader.getInstance().displayImage(currPhoto, thumbnailHolder.thumbnail);

            // Any URI ending in jpg or png is treated as a still image; everything else is treated
            // as a video and gets the icon and a duration.
            if(currPhoto.endsWith("jpg") || currPhoto.endsWith("png")) {
                thumbnailHolder.iconVideo.setVisibility(View.GONE);
                thumbnailHolder.lengthText.setVisibility(View.GONE);
            } else {
                thumbnailHolder.iconVideo.setVisibility(View.VISIBLE);
                thumbnailHolder.lengthText.setVisibility(View.VISIBLE);
                try {
                    // The placeholder stays if reading or parsing the duration throws, because the
                    // catch below only prints the error.
                    thumbnailHolder.lengthText.setText("00:00");
                    Uri uri = Uri.parse(currPhoto);
                    retriever.setDataSource(NVApplication.getInstance(), uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration is in milliseconds; split into hours, minutes and seconds
                    long totalSeconds = Long.parseLong(time) / 1000;
                    long hours = totalSeconds / 3600;
                    long minutes = (totalSeconds - hours * 3600) / 60;
                    long seconds = totalSeconds - (hours * 3600 + minutes * 60);

                    String minString;
                    String secString;
                    // Pads single-digit values with a leading zero, so 7 becomes "07".
                    if(minutes < 10) {
                        minString = String.format(Locale.US, "0%d", minutes);
                    } else {
                        minString = String.valueOf(minutes);
                    }

                    if(seconds < 10) {
                        secString = String.format(Locale.US, "0%d", seconds);
                    } else {
                        secString = String.valueOf(seconds);
                    }

                    if(hours == 0) {
                        thumbnailHolder.lengthText.setText(minString + ":" + secString);
                    } else {
                        thumbnailHolder.lengthText.setText(String.format(Locale.US, "%02d", hours) + ":" + minString + ":" + secString);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The click handler reads the position from the tag, and rebinding a recycled view
            // overwrites it.
            thumbnailHolder.thumbnail.setTag(position);
            thumbnailHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                    it.putExtra("pos", (Integer) view.getTag());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The transition name "photo" matches the key the exit callback maps on
                        // return.
                        startActivityForResult(it, 100,
                                ActivityOptionsCompat.makeSceneTransitionAnimation(GalleryActivity.this, view, "photo").toBundle());
                    } else {
                        // Before M the viewer opens without a result request or transition, so
                        // onActivityReenter has no position to use.
                        startActivity(it);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, iconVideo;
            TextView lengthText;

            ThumbnailViewHolder(View v) {
                super(v);
                thumbnail = (ImageView) v.findViewById(R.id.img);
                iconVideo = (ImageView) v.findViewById(R.id.iconVideo);
                lengthText = (TextView) v.findViewById(R.id.txtLength);
                // Square cells sized to fill the screen width
                thumbnail.getLayoutParams().width = screenWidth / spanCount;
                thumbnail.getLayoutParams().height = thumbnail.getLayoutParams().width;
            }
        }
    }
}
