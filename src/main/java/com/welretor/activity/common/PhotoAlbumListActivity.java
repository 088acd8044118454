/*
 * Lets the user pick a photo album and returns that album's images to the caller.
 * ImageBucketHelper loads the album list off the main thread into the buckets field. An
 * AlbumLoadedEvent posted on the EventBus then brings control back to the main thread, where the
 * adapter is attached. Tapping an album sets RESULT_OK with its image list and name and closes the
 * screen.
 */
package com.welretor.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welretor.R;
import com.welretor.adapter.ImageBucketAdapter;
import com.welretor.bean.ImageBucket;
import com.welretor.bean.ImageItem;
import com.welretor.event.Event;
import com.welretor.util.ImageBucketHelper;
import com.welretor.util.ProgressDialogUtil;
import com.welretor.view.CommonTitleView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAlbumListActivity extends BaseActivity {

	private Context context;
	private CommonTitleView titleView;
	private ListView albumListView;
	private ImageBucketAdapter albumAdapter;
	private ImageBucketHelper imageBucketHelper;
	private ProgressDialogUtil progressDialog = null;
	/**
	 * The loader thread replaces this list, and the main thread reads it only after the loaded
	 * event. It stays empty if external storage is unavailable.
	 */
	private List<ImageBucket> buckets = new ArrayList<>();
	private List<ImageItem> imageItems = new ArrayList<>();
	private int maxCount = 99;
	private final static int EVENT_ALBUM_LOADED = 1;

	private String recentImageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_photo_album);
		recentImageName = getString(R.string.recent_image);
		context = this;
		imageBucketHelper = ImageBucketHelper.getInstance();
		// The helper is initialised with this activity before the load starts, because loadAlbums
		// then calls it from a background thread.
		imageBucketHelper.init(context);
		initAlbumList();
		loadAlbums();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initAlbumList() {
		initTitleBar();
		progressDialog = new ProgressDialogUtil(context);
		albumListView = (ListView) findViewById(R.id.photo_album_lv);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
							 int position, long id) {
				List<ImageItem> imageList = buckets.get(position).imageList;
				Bundle bundle = new Bundle();
				// The result intent is the launching intent with the bundle added, under the keys
				// data and folderName. The list is cast to Serializable, so its runtime type must
				// implement that interface or the cast throws.
				bundle.putSerializable("data", (Serializable) imageList);
				bundle.putString("folderName", buckets.get(position).bucketName);
				setResult(RESULT_OK, getIntent().putExtras(bundle));
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});

	}

	private void initTitleBar() {
		titleView = (CommonTitleView) findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.photo_album);
		titleView.setRightText(R.string.cancel);
		// Cancel finishes without calling setResult, so the caller receives RESULT_CANCELED.
		titleView.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		titleView.hideLeft();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoAlbumListActivity.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoAlbumListActivity.class.getSimpleName());
	}

	/**
	 * Runs on the main thread, which the adapter binding requires. The event is delivered only
	 * while this activity is registered, so a load that ends after onDestroy updates nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AlbumLoadedEvent event) {
		if (event.getEventType() == EVENT_ALBUM_LOADED) {
			progressDialog.dismiss();
			albumAdapter = new ImageBucketAdapter(this,buckets);
			albumListView.setAdapter(albumAdapter);

		}
	}

	private void loadAlbums() {
			String sdStatus = Environment.getExternalStorageState();          //判断sd卡是否存在
			// Without mounted external storage a toast is shown and no load starts, so the list
			// stays empty and the progress dialog never appears.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {    //检测sd是否可用
				Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog.show(R.string.loading);
				new Thread(new Runnable() {
					@Override
					public void run() {
						buckets = imageBucketHelper.loadBuckets();
						EventBus.getDefault().post(new AlbumLoadedEvent(EVENT_ALBUM_LOADED));
					}
				}).start();
			}
	}

	/**
	 * Its own event class lets the subscriber above receive only album-load completions.
	 */
	class AlbumLoadedEvent extends Event {
		public AlbumLoadedEvent(int eventType) {
			super(eventType);
		}
	}
}
