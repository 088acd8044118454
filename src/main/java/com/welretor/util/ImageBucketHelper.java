/*
 * One process-wide instance holds a content resolver set by init and a list of buckets added by
 * callers. loadBuckets copies that list and appends folder buckets built from a single MediaStore
 * query, grouping rows by folder name. addImageBucket and loadBuckets synchronize on the instance,
 * so an add cannot interleave with the copy.
 */
package com.welretor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welretor.bean.ImageBucket;
import com.welretor.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo albums of the device: one bucket per MediaStore folder, newest pictures first. Buckets
 * that a screen builds itself (such as the recent pictures) are added in front of them.
 */
public class ImageBucketHelper {
    private static ImageBucketHelper instance;
    /**
     * Taken from the application context; it stays null until init is called.
     */
    private ContentResolver contentResolver;
    private final List<ImageBucket> addedBuckets = new ArrayList<>();

    private ImageBucketHelper() {
    }

    public static synchronized ImageBucketHelper getInstance() {
        if (instance == null) {
            instance = new ImageBucketHelper();
        }
        return instance;
    }

    public void init(Context context) {
        contentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Adds a bucket in front of the device's folders; a bucket of the same name replaces it.
     */
    public synchronized void addImageBucket(ImageBucket bucket) {
        for (int i = 0; i < addedBuckets.size(); i++) {
            // A bucket with a null name never matches an existing entry, so null-named buckets are
            // appended rather than replacing one another.
            if (addedBuckets.get(i).bucketName != null && addedBuckets.get(i).bucketName.equals(bucket.bucketName)) {
                addedBuckets.set(i, bucket);
                return;
            }
        }
        addedBuckets.add(bucket);
    }

    /**
     * The added buckets, then one bucket per folder of JPEG and PNG pictures. Needs init first.
     */
    public synchronized List<ImageBucket> loadBuckets() {
        // The caller gets a copy and can change it without touching addedBuckets.
        List<ImageBucket> buckets = new ArrayList<>(addedBuckets);
        // Without init, only the added buckets are returned.
        if (contentResolver == null) {
            return buckets;
        }
        // Folders keep the order of their first row, and rows arrive newest first, so the folder
        // holding the latest picture comes first.
        Map<String, ImageBucket> folders = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // The filter matches both JPEG spellings and PNG.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/jpg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the projection: 0 is the id, 1 the file path and 2 the
                    // folder name. A null folder name is a valid key, so all such pictures share
                    // one bucket.
                    String name = cursor.getString(2);
                    ImageBucket bucket = folders.get(name);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = name;
                        bucket.imageList = new ArrayList<>();
                        folders.put(name, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = String.valueOf(cursor.getLong(0));
                    item.imagePath = cursor.getString(1);
                    bucket.imageList.add(item);
                    bucket.count++;
                }
            }
        } catch (Exception e) {
            // If the query or the cursor fails, the error is logged and the folders read so far
            // are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally frees the cursor even when reading throws.
                cursor.close();
            }
        }
        buckets.addAll(folders.values());
        return buckets;
    }
}
