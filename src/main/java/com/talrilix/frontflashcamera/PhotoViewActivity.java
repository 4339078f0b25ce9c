/*
 * Shows the photo store as a full-screen pager: photos open in a zoomable view, and videos as a
 * thumbnail with a play button that hands the file to an external player. The bars share the
 * current item or delete it after a confirmation. A delete first scrolls the pager to a neighbour
 * and removes the item only once scrolling has settled, through pendingDelete and
 * pendingDeletePosition. Back returns the current index to the caller as "newPosition".
 */
package com.talrilix.frontflashcamera;

import uk.co.senab.photoview.PhotoView;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilix.frontflashcamera.media.PhotoStore;

import java.io.File;
import java.util.Locale;

public class PhotoViewActivity extends AppCompatActivity {

    private PhotoPagerAdapter adapter;
    private TextView titleText;
    private View bottomBar;
    private ViewPager viewPager;
    private View topBar;
    /**
     * Index to remove when the pager next goes idle; only meaningful while pendingDelete is true.
     */
    private int pendingDeletePosition = 0;
    private boolean pendingDelete = false;

    private void deleteFromMediaStore(File file) {
        // Removes the media index rows whose DATA column equals the absolute path; failures are
        // printed and swallowed so the file itself is still deleted.
        try {
            getContentResolver().delete(
               MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
               MediaStore.Images.Media.DATA + "=?",
               new String[]{file.getAbsolutePath()}
            );
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateTitle(int position) {
        // Shows a 1-based position, so index 2 of 5 items reads "3/5".
        titleText.setText(String.format(Locale.US, "%d/%d", position + 1, PhotoStore.getInstance().getCount()));
    }

    private void deletePhoto(int position) {
        File file = new File(PhotoStore.getInstance().getPath(position));
        deleteFromMediaStore(file);
        // Order matters: the media row and the file go first, while getPath still returns this
        // item's path, then the store entry.
        file.delete();

        PhotoStore.getInstance().remove(position);
        adapter.notifyDataSetChanged();
        // Setting the adapter again rebuilds every page and puts the pager back on page 0, which
        // is why the idle handler restores the position afterwards.
        viewPager.setAdapter(adapter);
    }

    private void sharePhoto() {
        // The bars come back in onResume after the chooser closes.
        hideBars();
        int position = viewPager.getCurrentItem();
        String path = PhotoStore.getInstance().getPath(position);
        File file = new File(path);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(
            this,
            "com.talrilix.frontflashcamera.provider",
            file);

        Intent share;
        String title;
        // Only a path ending in "jpg" or "png" counts as an image; anything else, such as "mp4",
        // is shared as video.
        if(!path.endsWith("jpg") && !path.endsWith("png")) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            title = "Share Video";
        }
        else {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            title = "Share Image";
        }

        startActivity(Intent.createChooser(share, title));
    }

    private void confirmDelete() {
        String path = PhotoStore.getInstance().getPath(viewPager.getCurrentItem());
        String label;
        if(!path.endsWith("jpg") && !path.endsWith("png")) {
            label = "video";
        }
        else {
            label = "photo";
        }

        new AlertDialog.Builder(this)
            .setTitle("Delete " + label)
            .setMessage("Are you sure you want to delete this " + label + "?")
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int pos = viewPager.getCurrentItem();
                // With one item left there is no neighbour to scroll to, so it is deleted at once
                // and the viewer closes.
                if (PhotoStore.getInstance().getCount() == 1) {
                    deletePhoto(pos);
                    finish();
                    return;
                }

                // move away first; the item is deleted once the pager settles
                pendingDelete = true;
                pendingDeletePosition = pos;
                // Scrolls backward only from the last item. With 5 items, deleting index 4 scrolls
                // to 3; deleting index 1 scrolls to 2, which becomes index 1 after the removal.
                if (pos == PhotoStore.getInstance().getCount() - 1) {
                    viewPager.setCurrentItem(pos - 1);
                }
                else {
                    viewPager.setCurrentItem(pos + 1);
                }
            }
        })
        .setNegativeButton(android.R.string.no, null)
        .show();
    }

    private void toggleBars() {
        // The top bar's visibility stands for both bars.
        if(topBar.getVisibility() == View.VISIBLE) {
            hideBars();
        }
        else {
            showBars();
        }
    }

    private void showBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setBackgroundColor(Color.WHITE);
    }

    private void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        viewPager.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // Set before super, which finishes the activity, so the caller receives this position.
        returnIntent.putExtra("newPosition", viewPager.getCurrentItem());
        setResult(RESULT_OK,returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        View rootView = getWindow().getDecorView().getRootView();
        AppUtils.setupView(getApplicationContext(), rootView);

        titleText = (TextView)findViewById(R.id.txtTitle);
        topBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Fires after the smooth scroll started in confirmDelete ends, so the removal
                    // happens off screen.
                    case ViewPager.SCROLL_STATE_IDLE: {
                        if(pendingDelete) {
                            pendingDelete = false;
                            deletePhoto(pendingDeletePosition);
                            // Jumps without animation to the deleted index. After deleting 1 of 5,
                            // index 1 is the item the user scrolled to; after deleting the last
                            // index 4, the pager clamps 4 to the new last index 3.
                            viewPager.setCurrentItem(pendingDeletePosition, false);
                            // Refreshed directly because the count has changed even when the
                            // selected page has not.
                            updateTitle(viewPager.getCurrentItem());
                        }

                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);

        int pos = 0;
        Intent data = getIntent();
        // Without a "pos" extra the viewer starts at the first item.
        if(data != null && getIntent().getExtras() != null){
            pos = getIntent().getIntExtra("pos", 0);
        }

        // Set directly because for pos 0 the pager is already on page 0, so setCurrentItem selects
        // nothing new and onPageSelected does not run.
        updateTitle(pos);
        viewPager.setCurrentItem(pos);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUserAction(getApplicationContext());
                sharePhoto();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.onUserAction(getApplicationContext());
                confirmDelete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets to the shown state, which also undoes the hiding in sharePhoto after the chooser
        // returns.
        showBars();
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read live from the store, so removals show up on the next notifyDataSetChanged.
            return PhotoStore.getInstance().getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated after a deletion
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public View createPageView(ViewGroup container, int position) {
            // The URI is used for loading the image; the file path, read separately below, is what
            // the play button opens.
            String path = PhotoStore.getInstance().getUri(position);
            if(path.endsWith("jpg") || path.endsWith("png")) {
                // Photo pages use PhotoView for pinch zoom; a tap toggles the bars.
                View view = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(path, (ImageView) view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleBars();
                    }
                });

                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return view;
            }

            // Video pages stack the thumbnail under a centred play icon in a FrameLayout.
            FrameLayout layout = new FrameLayout(container.getContext());

            ImageView img = new ImageView(container.getContext());
            ImageView play = new ImageView(container.getContext());
            play.setImageResource(R.drawable.ic_play);

            layout.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(path, img);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

            lp.gravity = Gravity.CENTER;
            play.setLayoutParams(lp);

            layout.addView(play);

            // The tag carries the file path into the click handler.
            play.setTag(PhotoStore.getInstance().getPath(position));
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri videoUri = FileProvider.getUriForFile(
                                PhotoViewActivity.this,
                                "com.talrilix.frontflashcamera.provider",
                                new File((String)v.getTag()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
                        intent.setDataAndType(videoUri, "video/*");
                        // Grants the chosen player read access to the content URI; without it the
                        // player could not open the file.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        PhotoViewActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        // A failed URI lookup or a missing player app is printed and ignored.
                        e.printStackTrace();
                    }
                }
            });

            // Taps outside the play icon toggle the bars, as on photo pages.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBars();
                }
            });

            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return layout;
        }
    }
}
