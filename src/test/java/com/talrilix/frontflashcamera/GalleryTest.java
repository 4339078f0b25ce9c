/*
 * Robolectric tests of the gallery grid and the photo viewer. Before each test the photo folder
 * holds three photos and one video, stamped so that reload orders them 1.jpg to 4.mp4. The tests
 * cover columns per orientation, thumbnails and video lengths, and the viewer's paging, title and
 * bars. They also cover sharing and playing through the file provider, and deletion in the middle,
 * at the end and of the last item.
 */
package com.talrilix.frontflashcamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrilix.frontflashcamera.media.PhotoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * kept so the delete test can check that the file is gone
     */
    private File video;

    /** Three photos and, newest, a 12-hour video. */
    @Before
    public void store() throws Exception {
        Device.setUp();
        // modification times 1000 to 4000 fix the store's order, since reload sorts by time
        Device.photo("1.jpg", 1000);
        Device.photo("2.jpg", 2000);
        Device.photo("3.jpg", 3000);
        video = new File(PhotoStore.getFolder(), "4.mp4");
        // an empty file: its length comes only from the metadata registered below
        new FileOutputStream(video).close();
        video.setLastModified(4000);
        // 43200000 ms is 43200 s, or 12 hours, which the grid shows as 12:00:00
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "43200000");
        // reloaded after the files are written, so the store lists all four in time order
        PhotoStore.getInstance().reload();
    }

    private static PhotoViewActivity viewer(int pos) {
        // the "pos" extra picks the item the viewer opens on
        return Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class).putExtra("pos", pos)).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * presses delete and then the dialog's positive button
     */
    private static void confirmDelete(Activity activity) {
        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the frames that would scroll the pager: nothing draws here
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // 100 frames of 16 ms, about 1.6 s of looper time, each followed by computeScroll so the
        // pager's smooth scroll reaches its end
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void gridShowsSquareThumbnailsWithVideoLengthsAndOpensTheViewer() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        // 3 columns upright; each thumbnail is a square a third of the screen width wide
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View photoCell = grid.findViewHolderForAdapterPosition(0).itemView;
        View videoCell = grid.findViewHolderForAdapterPosition(3).itemView;
        ImageView thumbnail = photoCell.findViewById(R.id.img);
        assertEquals(grid.getResources().getDisplayMetrics().widthPixels / 3, thumbnail.getLayoutParams().width);
        assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
        // the video icon shows only on the video's cell
        assertEquals(View.GONE, photoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("12:00:00", ((TextView) videoCell.findViewById(R.id.txtLength)).getText().toString());
        Device.waitFor(() -> thumbnail.getDrawable() != null
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.ic_def);

        videoCell.findViewById(R.id.img).performClick();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), opened.getComponent().getClassName());
        // the video cell sits at position 3 and opens the viewer there
        assertEquals(3, opened.getIntExtra("pos", -1));
        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());

        // with the display turned to 90 degrees, the grid uses 5 columns
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        GalleryActivity landscape = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(5, ((GridLayoutManager) ((RecyclerView) landscape.findViewById(R.id.recView)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void viewerSwipesTogglesBarsAndReturnsItsPosition() {
        PhotoViewActivity activity = viewer(1);
        // the title is position + 1 over the count, so position 1 of 4 reads 2/4
        assertEquals("2/4", title(activity));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        assertEquals("3/4", title(activity));
        View bar = activity.findViewById(R.id.layBar);
        // each tap on the page toggles the bar
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        activity.onBackPressed();
        // back returns the current item as newPosition
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("newPosition", -1));
    }

    @Test
    public void shareSendsTheImageThroughTheFileProvider() {
        PhotoViewActivity activity = viewer(0);
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // the share stream is a URI under the file provider's authority that points at the first
        // photo
        assertEquals("com.talrilix.frontflashcamera.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/1.jpg"));
    }

    @Test
    public void videoPlaysInAnOutsidePlayer() {
        PhotoViewActivity activity = viewer(3);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View play = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // the video's page is the FrameLayout among the pager's children; its second child is
            // the play control
            if (pager.getChildAt(i) instanceof FrameLayout) play = ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
        }
        play.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/*", intent.getType());
        assertEquals("com.talrilix.frontflashcamera.provider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/4.mp4"));
        // the intent's flags are exactly the read grant
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
    }

    @Test
    public void deleteInTheMiddleRemovesRowFileAndEntryAndShowsTheNextItem() {
        // the path is read before deletion, since deleting shifts the store
        File second = new File(PhotoStore.getInstance().getPath(1));
        PhotoViewActivity activity = viewer(1);
        confirmDelete(activity);
        assertEquals(3, PhotoStore.getInstance().getCount());
        assertFalse(second.exists());
        assertEquals(second.getAbsolutePath(),
                shadowOf(activity.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getDeleteStatements().get(0).getUri());
        // the pager stays at index 1, which now shows 3.jpg, titled 2/3
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("2/3", title(activity));
        assertTrue(PhotoStore.getInstance().getPath(1).endsWith("3.jpg"));
    }

    @Test
    public void deleteAtTheEndMovesBackAndOfTheOnlyItemClosesTheViewer() {
        PhotoViewActivity activity = viewer(3);
        confirmDelete(activity);
        assertFalse(video.exists());
        assertEquals(3, PhotoStore.getInstance().getCount());
        // deleting the last item moves back one, to index 2, titled 3/3
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("3/3", title(activity));

        // the entries are dropped from the store only; the viewer then holds one item, and
        // deleting it finishes the viewer
        PhotoStore.getInstance().remove(0);
        PhotoStore.getInstance().remove(0);
        PhotoViewActivity last = viewer(0);
        confirmDelete(last);
        assertEquals(0, PhotoStore.getInstance().getCount());
        assertTrue(last.isFinishing());
    }
}
