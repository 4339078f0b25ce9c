/*
 * keeps one shared list of absolute paths for the files in the app's picture folder, ordered
 * oldest first. reload rescans the folder and swaps the list in only when it differs, while
 * addPhoto and remove edit the list directly. Every change sets the public changed flag, which
 * screens poll and clear after they refresh, so the store itself notifies no one.
 */
package com.talrilix.frontflashcamera.media;

import android.net.Uri;
import android.os.Environment;

import com.talrilix.frontflashcamera.NVApplication;
import com.talrilix.frontflashcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

//the saved photos and videos in Pictures/<folder_name>, oldest first
public class PhotoStore {
    /**
     * created on first use by getInstance
     */
    private static PhotoStore instance;
    private final List<String> paths = new ArrayList<>();
    //set whenever the list changes; readers clear it once they have refreshed
    public boolean changed;

    /**
     * synchronized so two threads asking at once get the same store
     */
    public static synchronized PhotoStore getInstance() {
        if (instance == null) instance = new PhotoStore();
        return instance;
    }

    public static File getFolder() {
        // the folder name is a string resource read through the application instance
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                NVApplication.getInstance().getString(R.string.folder_name));
    }

    //rescan the folder
    public void reload() {
        // listFiles gives null when the folder is missing or unreadable; found then stays empty,
        // so a filled store is cleared
        File[] files = getFolder().listFiles();
        List<String> found = new ArrayList<>();
        if (files != null) {
            // sorted by last-modified time, ties by name, so files stamped 1000, 2000 and 3000
            // come out in that order and the newest ends up last, where getLatestPhotoPath looks
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int byTime = Long.compare(a.lastModified(), b.lastModified());
                    return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                }
            });
            for (File file : files) {
                // directories are dropped after sorting, so they take no position
                if (file.isFile()) found.add(file.getAbsolutePath());
            }
        }
        // List.equals checks order as well as content, so a reordering alone counts as a change;
        // an unchanged folder leaves changed as it was
        if (!found.equals(paths)) {
            paths.clear();
            paths.addAll(found);
            changed = true;
        }
    }

    public void addPhoto(File file) {
        // appended as the newest entry, with no check for a path already listed
        paths.add(file.getAbsolutePath());
        changed = true;
    }

    public void remove(int position) {
        // the position must lie in 0..getCount()-1, or the list throws IndexOutOfBoundsException
        paths.remove(position);
        changed = true;
    }

    public int getCount() {
        return paths.size();
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    //the file:// form that the image loader needs
    public String getUri(int position) {
        return Uri.fromFile(new File(paths.get(position))).toString();
    }

    public String getLatestPhotoPath() {
        // null on an empty store, else the last path, which is the newest under reload's order
        return paths.isEmpty() ? null : paths.get(paths.size() - 1);
    }
}
