/*
 * Lets the user pick one photo and returns its path as a single string extra. loadImages reads
 * thumbnails and up to maxImageCount JPEG and PNG rows on a worker thread, skipping rows whose
 * file is missing. loadHandler builds the grid adapter on the main thread when the completion
 * message arrives. The adapter is given this activity as its click listener, and onClick returns
 * the path held in the clicked view's content description. The first grid cell opens the camera,
 * and an album pick swaps the grid's images.
 */
package com.welretor.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welretor.R;
import com.welretor.adapter.PhotoSingleAdapter;
import com.welretor.bean.ImageBucket;
import com.welretor.bean.ImageItem;
import com.welretor.util.ImageBucketHelper;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShowPhotoSingleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key for the single path string put directly in the result intent, rather than a list.
	 */
	public interface SingleSelectResultKeys {
		String selectPhotoPathsKey = "selectPhotoPaths";
	}

	private GridView gridView;

	private PhotoSingleAdapter adapter;

	private String folderName;

	private Context context;

	private CommonTitleView titleView;

	/**
	 * onActivityResult tells camera results from album results by this code and requestAlbumCode,
	 * so the two must differ.
	 */
	private static final int requestCameraCode = 1;

	private static final int requestAlbumCode = 0;

	/**
	 * The "what" value of the empty message sent by the loader thread; handleMessage acts only on
	 * this value.
	 */
	private static final int messageLoadComplete = 1;

	private ProgressDialogUtil progressDialog = null;

	private String recentImageName;

	private int maxImageCount = 99;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_single);
		recentImageName = getString(R.string.recent_image);

		context = this;
		contentResolver = context.getContentResolver();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ShowPhotoSingleActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ShowPhotoSingleActivity.class.getSimpleName());
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there even though the
	 * message comes from the loader thread.
	 */
	private Handler loadHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == messageLoadComplete){
				progressDialog.dismiss();
				// If an album result already created an adapter, this replaces it with one over
				// the loaded recent images.
				adapter = new PhotoSingleAdapter(ShowPhotoSingleActivity.this, images, ShowPhotoSingleActivity.this);
				gridView.setAdapter(adapter);
			}
		}
	};

	private void initView() {
		progressDialog = new ProgressDialogUtil(context);
		gridView = (GridView) findViewById(R.id.child_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first cell opens the camera
				switch (position) {
					case 0:
						Intent intent = new Intent(ShowPhotoSingleActivity.this, EwinCameraActivity.class);
						startActivityForResult(intent, requestCameraCode);
						overridePendingTransition(R.anim.zoomin, R.anim.fade_out);
						break;
					default:
						break;

				}
			}
		});
		folderName = recentImageName;
		loadImages();
		initTitleBar();
	}

	private void initTitleBar() {
		titleView = (CommonTitleView) findViewById(R.id.title_bar);
		titleView.setTitleText(folderName);
		titleView.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoAlbumListActivity.class);
				startActivityForResult(intent, requestAlbumCode);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter is created here if the load has not created it yet.
		if (requestCode == requestAlbumCode && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			List<ImageItem> imageList = (List<ImageItem>) bundle.getSerializable("data");
			folderName = bundle.getString("folderName");

			titleView.setTitleText(folderName);
			// If loading has not finished yet, this adapter is later replaced by the one
			// loadHandler builds.
			if (adapter == null) {
				adapter = new PhotoSingleAdapter(ShowPhotoSingleActivity.this, imageList, ShowPhotoSingleActivity.this);
				gridView.setAdapter(adapter);
			} else {
				adapter.setImages(imageList);
			}
		} else if (requestCode == requestCameraCode && resultCode == RESULT_OK) {
			String path = data.getExtras().getString("path");
			// The camera path goes back as one string extra under the same key that onClick uses.
			setResult(RESULT_OK, new Intent().putExtra(SingleSelectResultKeys.selectPhotoPathsKey, path));
			finish();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	public void onBackPressed() {
		closePage();
		super.onBackPressed();
	}

	private void closePage() {
		finish();
		((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Without mounted storage it shows a toast and returns, sending no message, so the grid stays
	 * empty until an album pick creates an adapter.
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
					loadThumbnails();
					ImageBucketHelper helper = ImageBucketHelper.getInstance();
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
							// Rows whose file no longer exists are skipped before counting, so
							// they use up none of the maxImageCount slots.
							if(!new File(image_path).exists()){
								continue;
							}
							image_id = cursor.getInt(_id);
							ImageItem imageItem = new ImageItem();
							imageItem.imageId = String.valueOf(image_id);
							imageItem.thumbnailPath = thumbnailMap.get(String.valueOf(image_id));
							imageItem.imagePath = image_path;
							images.add(imageItem);
							imageBucket.imageList.add(imageItem);
							count++;
							// With maxImageCount at 99, the 99th existing image ends the loop.
							if(count == maxImageCount){
								break;
							}
						}
						imageBucket.count = count;
						cursor.close();
						helper.addImageBucket(imageBucket);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cursor != null){
						cursor.close();
					}
					// Sent even when the cursor is null or an exception occurs, so the dialog is
					// dismissed.
					loadHandler.sendEmptyMessage(messageLoadComplete);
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
	 * Maps each thumbnail's image id, as a decimal string, to its path, matching the
	 * String.valueOf lookup in loadImages. A repeated image id keeps the last row, and an empty
	 * cursor adds nothing.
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
				thumbnailMap.put("" + image_id, image_path);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Reads the path from the clicked view's content description and returns it in a new intent.
	 * Unlike the camera branch, this result carries only that one extra.
	 */
	@Override
	public void onClick(View v) {
		String path = (String) v.getContentDescription();
		setResult(RESULT_OK, new Intent().putExtra(SingleSelectResultKeys.selectPhotoPathsKey, path));
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	ContentResolver contentResolver;

	private List<ImageItem> images = new ArrayList<>();

}
