/*
 * Lets the user pick several photos from device storage and returns their paths to the caller.
 * onCreate reads the selection limit and the needOriginal flag from the launching intent.
 * loadImages then queries the media store on a worker thread, joins each image with its thumbnail
 * path from thumbnailMap, and adds up to maxImageCount items to images. When that thread posts a
 * LoadCompleteEvent, the main-thread subscriber builds the grid adapter over images. The Done
 * button or a camera shot hands back a string list under SelectResultKeys.selectPhotoPathsKey, an
 * album pick only swaps the grid's images, and cancel or back just close the page.
 */
package com.welretor.activity.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welretor.R;
import com.welretor.adapter.PhotoGridAdapter;
import com.welretor.bean.ImageBucket;
import com.welretor.bean.ImageItem;
import com.welretor.event.Event;
import com.welretor.util.ImageBucketHelper;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowPhotoActivity extends BaseActivity {

    /**
     * Key under which both the Done path and the camera path store the ArrayList of chosen file
     * paths in the result intent's extras.
     */
    public interface SelectResultKeys {
        String selectPhotoPathsKey = "selectPhotoPaths";
    }

    private GridView gridView;

    private PhotoGridAdapter adapter;

    private String folderName;

    private Context context;

    private CommonTitleView titleView;

    /**
     * onActivityResult compares this code with requestCodeAlbum (0) to pick its branch, so the two
     * values must differ.
     */
    private final int requestCodeCamera = 1;

    private ProgressDialogUtil progressDialog = null;

    private String recentImageName;

    /**
     * Upper bound on how many photos the adapter lets the user mark. It comes from the
     * "canSelectCount" extra, or defaultSelectCount (6) when the extra is absent.
     */
    private int canSelectCount;

    /**
     * Read from the "needOriginal" extra, false when absent, and only passed on to
     * PhotoGridAdapter.
     */
    private boolean needOriginal;

    private final int defaultSelectCount = 6;
    /**
     * Type tag carried by LoadCompleteEvent; onEvent ignores events of any other type.
     */
    private final int eventLoadComplete = 1;
    private final int requestCodeAlbum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        // Registered before initView starts the loader thread, so the completion event that thread
        // posts has a subscriber; onDestroy unregisters.
        EventBus.getDefault().register(this);
        recentImageName = getString(R.string.recent_image);
        canSelectCount = getIntent().getIntExtra("canSelectCount", defaultSelectCount);
        needOriginal = getIntent().getBooleanExtra("needOriginal", false);

        context = this;
        // The worker thread started by initView queries through contentResolver, so it must be set
        // before initView runs.
        contentResolver = context.getContentResolver();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ShowPhotoActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ShowPhotoActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread although the event is posted from the loader thread, so the dialog
     * and the grid can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadCompleteEvent event) {
        if (event.getEventType() == eventLoadComplete) {
            progressDialog.dismiss();
            // The adapter exists only after this event. Until then finishSelect and an album
            // result leave the null adapter untouched.
            adapter = new PhotoGridAdapter(this, images, gridView, needOriginal);
            adapter.setMaxSelectCount(canSelectCount);
            gridView.setAdapter(adapter);
        }
    }

    private void initView() {
        progressDialog = new ProgressDialogUtil(context);
        gridView = (GridView) findViewById(R.id.child_grid);
        // The grid first shows the recent-images set, so the title starts as that string;
        // initTitleBar reads folderName after this.
        folderName = recentImageName;
        loadImages();
        initTitleBar();

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelect();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first cell opens the camera
                switch (position) {
                    case 0:
                        Intent intent = new Intent(ShowPhotoActivity.this, EwinCameraActivity.class);
                        // The shot comes back in onActivityResult under requestCodeCamera and ends
                        // this page with a single path.
                        startActivityForResult(intent, requestCodeCamera);
                        overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
                        break;
                    // Taps on any cell other than the first are ignored by this listener.
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Returns the adapter's selected paths to the caller and closes the page. With no adapter yet,
     * or with nothing selected, it does nothing and the page stays open. The paths are copied into
     * a new ArrayList so the cast in the Bundle call holds.
     */
    private void finishSelect() {
        List<String> selectedPhotoPaths = new ArrayList<>();
        if (adapter != null && adapter.getSelectedPaths().size() > 0) {
            selectedPhotoPaths.addAll(adapter.getSelectedPaths());//选择完成，回传数据
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(SelectResultKeys.selectPhotoPathsKey, (ArrayList<String>) selectedPhotoPaths);
            // The result reuses the launching intent, so its original extras travel back alongside
            // the path list.
            setResult(RESULT_OK, getIntent().putExtras(bundle));
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    private void initTitleBar() {
        titleView = (CommonTitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(folderName);
        titleView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen folder comes back through onActivityResult under requestCodeAlbum.
                Intent intent = new Intent(context, PhotoAlbumListActivity.class);
                startActivityForResult(intent, requestCodeAlbum);
                ((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
            }
        });
        titleView.setRightText(R.string.cancel);
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    /**
     * An album result carries a serialized image list under "data" and a folder name. It retitles
     * the page and, once the adapter exists, replaces the grid's images. A camera result carries
     * one path under "path", which goes back as a one-element list before the page closes. Results
     * that are not RESULT_OK, of either kind, change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeAlbum && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            List<ImageItem> imageList = (List<ImageItem>) bundle.getSerializable("data");
            folderName = bundle.getString("folderName");

            titleView.setTitleText(folderName);
            if (adapter != null) {
                adapter.setImages(imageList);
            }
        } else if (requestCode == requestCodeCamera && resultCode == RESULT_OK) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(data.getExtras().getString("path"));
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(SelectResultKeys.selectPhotoPathsKey, paths);
            setResult(RESULT_OK, getIntent().putExtras(bundle));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    /**
     * Sets no result itself. Cancel and back therefore leave the caller with whatever result was
     * set before, which is the default cancelled result unless the camera branch set one first.
     */
    private void closePage() {
        finish();
        System.gc();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Without mounted external storage it shows a toast and returns before the dialog appears, so
     * no event is posted and the grid never gets an adapter. Otherwise it shows a loading dialog
     * and builds images on a new thread.
     */
    private void loadImages() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.no_storage,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show(R.string.loading);
        new Thread(new Runnable(){

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Thumbnails are read first because each image row below looks up its
                    // thumbnail path in thumbnailMap by image id. An image with no thumbnail entry
                    // gets a null thumbnailPath.
                    loadThumbnails();
                    ImageBucketHelper helper = ImageBucketHelper.getInstance();
                    // Only JPEG and PNG rows are read, newest modification first, so the cap below
                    // keeps the most recent images.
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                    MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA
                            }, MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[] { "image/jpeg", "image/jpg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    if (cursor != null) {
                        int _id;
                        int image_id;
                        String image_path;
                        int count = 0;
                        _id = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        ImageBucket imageBucket = new ImageBucket();
                        imageBucket.imageList = new ArrayList<>();
                        imageBucket.bucketName = recentImageName;
                        while (cursor.moveToNext()) {
                            image_path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            image_id = cursor.getInt(_id);
                            ImageItem imageItem = new ImageItem();
                            imageItem.imageId = String.valueOf(image_id);
                            imageItem.thumbnailPath = thumbnailMap.get(String.valueOf(image_id));
                            imageItem.imagePath = image_path;
                            images.add(imageItem);
                            imageBucket.imageList.add(imageItem);
                            count++;
                            // With maxImageCount at 99, adding the 99th image stops the loop, so
                            // at most 99 items reach images and the bucket.
                            if(count == maxImageCount){
                                break;
                            }
                        }
                        // The bucket holds the same items under the recent-images name and is
                        // registered with the ImageBucketHelper instance.
                        imageBucket.count = count;
                        helper.addImageBucket(imageBucket);
                    }

                    // Posted even when the cursor is null, so the dialog still closes and an empty
                    // grid is shown. An exception posts it from the catch block, so the dialog
                    // closes then too.
                    EventBus.getDefault().post(new LoadCompleteEvent(eventLoadComplete));
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new LoadCompleteEvent(eventLoadComplete));
                }finally{
                    if(cursor != null){
                        cursor.close();
                    }
                }
            };

        }).start();

    }

    // 得到缩略图
    private void loadThumbnails() {
        Cursor cursor = null;
        try {
            String[] projection = { MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA, };
            cursor = contentResolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            readThumbnails(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    HashMap<String, String> thumbnailMap = new HashMap<>();

    /**
     * Maps each thumbnail's image id to its file path. A later row with the same image id replaces
     * the earlier one, and an empty cursor adds nothing. A null cursor throws here, and the catch
     * in loadThumbnails then leaves the map empty.
     */
    private void readThumbnails(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int image_id;
            String image_path;
            int image_idColumn = cursor
                    .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                // Get the field values
                image_id = cursor.getInt(image_idColumn);
                image_path = cursor.getString(dataColumn);
                // The key is built with "" + id so it matches the String.valueOf(image_id) lookup
                // in loadImages; for example, id 42 becomes "42".
                thumbnailMap.put("" + image_id, image_path);
            } while (cursor.moveToNext());
        }
    }

    ContentResolver contentResolver;

    //加载完成事件
    class LoadCompleteEvent extends Event {
        /**
         * Carries the event type; onEvent acts only on eventLoadComplete.
         */
        public LoadCompleteEvent(int eventType) {
            super(eventType);
        }
    }

    private int maxImageCount = 99;

    /**
     * Filled by the loader thread and handed to the adapter once loading completes.
     */
    private List<ImageItem> images = new ArrayList<>();
}
