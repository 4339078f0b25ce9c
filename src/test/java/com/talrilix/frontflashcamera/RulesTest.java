/*
 * Checks with Robolectric that PhotoStore lists its folder oldest first and tracks adds and
 * removes through its changed flag, and that GridSpacingItemDecoration splits a 10-pixel gap over
 * three columns. The store test depends on call order: it reloads an empty folder first, then
 * creates files between reloads.
 */
package com.talrilix.frontflashcamera;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talrilix.frontflashcamera.media.PhotoStore;
import com.talrilix.frontflashcamera.util.GridSpacingItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void photoStoreKeepsOldestFirstAndFollowsAddAndRemove() throws Exception {
        PhotoStore store = PhotoStore.getInstance();
        store.reload();
        assertNull(store.getLatestPhotoPath());
        File newest = Device.photo("a.jpg", 3000);
        File oldest = Device.photo("c.jpg", 1000);
        File middle = Device.photo("b.jpg", 3000);
        // Clearing changed first lets the next assert show that reload itself set it.
        store.changed = false;
        store.reload();
        assertTrue(store.changed);
        // Files dated 1000 and 3000 are expected oldest first, with a.jpg before b.jpg at equal
        // times, so b.jpg counts as latest.
        assertEquals(oldest.getAbsolutePath(), store.getPath(0));
        assertEquals(newest.getAbsolutePath(), store.getPath(1));
        assertEquals(middle.getAbsolutePath(), store.getLatestPhotoPath());
        assertEquals("file://" + oldest.getAbsolutePath(), store.getUri(0));

        // A reload that finds no new files must leave changed false.
        store.changed = false;
        store.reload();
        assertFalse(store.changed);
        File added = new File(PhotoStore.getFolder(), "d.jpg");
        store.addPhoto(added);
        assertTrue(store.changed);
        assertEquals(added.getAbsolutePath(), store.getLatestPhotoPath());
        // Index 0 is the oldest file, so four files become three and a.jpg moves to the front.
        store.remove(0);
        assertEquals(3, store.getCount());
        assertEquals(newest.getAbsolutePath(), store.getPath(0));
    }

    private static Rect[] offsets(boolean includeEdge) {
        // The cells have no adapter, so each cell's position is read back from its tag.
        RecyclerView grid = new RecyclerView(RuntimeEnvironment.getApplication()) {
            @Override
            public int getChildAdapterPosition(View child) {
                return (Integer) child.getTag();
            }
        };
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3, 10, includeEdge);
        Rect[] rects = new Rect[6];
        for (int position = 0; position < 6; position++) {
            View cell = new View(RuntimeEnvironment.getApplication());
            cell.setTag(position);
            rects[position] = new Rect();
            decoration.getItemOffsets(rects[position], cell, grid, new RecyclerView.State());
        }
        return rects;
    }

    @Test
    public void gridSpacingIsEvenBetweenCellsAndAtTheEdgesOnlyWhenAsked() {
        // With integer division, left = column*10/3 and right = 10-(column+1)*10/3, so column 1
        // gets 3 and 4. Only rows after the first get a top of 10.
        Rect[] inner = offsets(false);
        assertEquals(new Rect(0, 0, 7, 0), inner[0]);
        assertEquals(new Rect(3, 0, 4, 0), inner[1]);
        assertEquals(new Rect(6, 0, 0, 0), inner[2]);
        assertEquals(new Rect(0, 10, 7, 0), inner[3]);
        // With edges, left = 10-column*10/3 and right = (column+1)*10/3. Every cell gets a bottom
        // of 10, and only the first row gets a top of 10.
        Rect[] edged = offsets(true);
        assertEquals(new Rect(10, 10, 3, 10), edged[0]);
        assertEquals(new Rect(7, 10, 6, 10), edged[1]);
        assertEquals(new Rect(4, 10, 10, 10), edged[2]);
        assertEquals(new Rect(10, 0, 3, 10), edged[3]);
    }
}
