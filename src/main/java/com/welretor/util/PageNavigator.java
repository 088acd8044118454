package com.welretor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welretor.R;
import com.welretor.activity.common.BrowsePhotoActivity;
import com.welretor.activity.common.EwinCameraActivity;
import com.welretor.activity.common.ShowPhotoActivity;
import com.welretor.callback.StringListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes screens with the app's page transitions: a new page slides in from the right,
 * a closed page slides out to the right.
 */
public class PageNavigator {
    /**
     * Request code of a single photo taken with EwinCameraActivity; the result carries its path
     * under "path".
     */
    private static final int REQUEST_TAKE_PHOTO = 2321;
    /**
     * Request code of the photo picker; the result carries the list under "selectPhotoPaths".
     */
    private static final int REQUEST_PICK_PHOTOS = 2320;
    /**
     * A picture grid holds at most this many pictures; the add cell is hidden beyond it.
     */
    private static final int MAX_PICTURES = 6;

    public static void startActivitySlide(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Must come right after startActivity, since the transition applies to the switch just
        // requested.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void startActivityForResultSlide(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void finishActivitySlide(Activity activity) {
        activity.finish();
        // The mirror of the opening slide: the page underneath comes back in from the left.
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public static void startActivityWithTransition(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void finishActivityWithTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.finish();
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * For a picture grid whose last cell adds a picture: the add cell (position == paths.size())
     * opens the camera for request 2321; any other cell browses the pictures from that one, and a
     * picture deleted there is handed to the listener.
     */
    public static void openCameraOrBrowse(Activity activity, List<String> paths, int position, StringListener listener) {
        // Any position at or past the list size is the add cell.
        if (position >= paths.size()) {
            // With MAX_PICTURES pictures the grid is full and tapping the add cell opens nothing.
            if (paths.size() < MAX_PICTURES) {
                Intent intent = new Intent(activity, EwinCameraActivity.class);
                activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                activity.overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
            }
        } else {
            browsePhotos(activity, paths, position, listener);
        }
    }

    /**
     * Like openCameraOrBrowse, but the add cell opens the photo picker for request 2320, allowed to
     * select as many pictures as the grid still has room for.
     */
    public static void openPhotoPreview(Activity activity, List<String> paths, int position, StringListener listener) {
        if (position >= paths.size()) {
            if (paths.size() < MAX_PICTURES) {
                Intent intent = new Intent(activity, ShowPhotoActivity.class);
                // The room left in the grid, e.g. 6 - 2 = 4 with two pictures already; the check
                // above keeps it at least 1.
                intent.putExtra("canSelectCount", MAX_PICTURES - paths.size());
                activity.startActivityForResult(intent, REQUEST_PICK_PHOTOS);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            browsePhotos(activity, paths, position, listener);
        }
    }

    private static void browsePhotos(Activity activity, List<String> paths, int position, StringListener listener) {
        // Registered before the browser starts, so a deletion made there can reach the listener; a
        // null listener is not registered.
        if (listener != null) {
            BrowsePhotoActivity.addDeleteListener(listener);
        }
        Intent intent = new Intent(activity, BrowsePhotoActivity.class);
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because the bundle stores only ArrayList, whatever List the
        // caller passed.
        bundle.putStringArrayList("paths", new ArrayList<>(paths));
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
    }
}
