/*
 * Confirms receipt of a material return with the server from an AsyncTask background thread. It
 * first applies the network policy, then blocks a concurrent second submission by keying the
 * record's relation id in ObjectCache. Next it uploads the record's existing picture files in
 * parallel on its own thread pool and waits on a CountDownLatch. Only when no upload landed in the
 * shared failedUploads list does it post the picture URLs and return id. The caller learns the
 * outcome through ReturnConfirmListener: 0 for a network refusal, -1 for image or other local
 * failure, or the server's status code.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MaterialReturn;
import com.welretor.dao.Picture;
import com.welretor.manager.MaterialManager;
import com.welretor.net.HttpClient;
import com.welretor.util.KeepWatchLogFormatter;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.welretor.util.ObjectCache;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import okhttp3.Headers;

public class ConfirmMaterialReturnTask extends AsyncTask<Void, Void, Void> {
	private String TAG = ConfirmMaterialReturnTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(TAG);
	private String materialType = "Material";
	private String taskName = "ConfirmMaterialReturnTask";
	private MaterialReturn materialReturn;
	private CountDownLatch latch;
	/**
	 * Shared with every uploader thread: each adds its path after exhausting retries and removes
	 * it on success, hence the synchronized wrapper. The confirm request is sent only while this
	 * list is empty.
	 */
	private List<String> failedUploads = Collections.synchronizedList(new ArrayList<String>());
	// 任务回调
	private ReturnConfirmListener callback;
	// 异步执行工作图片上传
	private ExecutorService executor;

	public ConfirmMaterialReturnTask(MaterialReturn materialReturn, ReturnConfirmListener callback) {
		this.materialReturn = materialReturn;
		this.callback = callback;
		// Each task gets its own cached pool, so every picture in one return can upload on a
		// separate thread at the same time.
		this.executor = Executors.newCachedThreadPool();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return confirmReturn(params);
	}

	protected Void confirmReturn(Void... args) {
		boolean isOnline = NetworkUtil.isNetworkAvailable(EwinApplication.getInstance());
		// Fails with 0 when offline, or when online only on mobile data while mobile upload is
		// disabled in settings. For example, mobile data with the setting off is refused, while
		// Wi-Fi always passes.
		if (!isOnline || !(EwinApplication.getSettings().isMobileNetworkUploadEnabled()
				|| NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
			if (callback != null)
				callback.onFailure(0);
			return null;
		}

		// A null record, and a record whose id is already in ObjectCache, both end the task
		// without calling back.
		if (materialReturn == null) {
			return null;
		}
		// 防止多次提交
		if (ObjectCache.contains(materialReturn.getMaterialRelationId())) {
			return null;
		}
		// Every exit after this point removes the id again.
		ObjectCache.putObject(materialReturn.getMaterialRelationId(), materialReturn);

		try {
			// 上传图片
			List<Picture> picList = new ArrayList<Picture>();
			List<Picture> pictures = materialReturn.getPictures();
			if (pictures != null && pictures.size() > 0) {
				for (Picture picture : pictures) {
					// contains judges duplicates by Picture's equals. Pictures whose local file is
					// gone are left out of the upload but are still listed in the form below.
					if (!picList.contains(picture) && new File(picture.getPath()).exists()) {
						// 防止图片重复上传
						picList.add(picture);
					}
				}

				// If every file was skipped, the count is 0 and await returns at once. Each
				// uploader counts down once after its retry loop and after saving its picture, so
				// the URLs it set are visible here when await returns.
				latch = new CountDownLatch(picList.size());
				Log.d(TAG, "Mission upload image size " + latch);
				String msg = "prepare to upload image,size:" + picList.size();
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, msg));
				for (Picture picture : picList) {
					ReturnPictureUploader uploader = new ReturnPictureUploader(picture, latch, failedUploads);
					executor.execute(uploader);
				}
				latch.await();
			}
			// 完成图片的上传
			if (failedUploads.size() == 0) {
				Log.d(TAG, "upload image SUCCESS!");
				String successMsg = "upload image success,size:" + picList.size();
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, successMsg));
				final String randomTag = "confirm giveBack,RandomTag:" + StringUtils.randomString(6);
				HttpClient.RequestParams params = new HttpClient.RequestParams();
				if (pictures != null && pictures.size() > 0) {
					// Indexes follow the full pictures list rather than picList, so index i
					// matches the picture's position in getPictures().
					for (int i = 0; i < pictures.size(); i++) {
						params.add("pictures[" + i + "].url", pictures.get(i).getUrl());
						params.add("pictures[" + i + "].thumbnailUrl", pictures.get(i).getPreviewUrl());
						params.add("pictures[" + i + "].previewUrl", pictures.get(i).getPreviewUrl());
					}
				}
				params.add("returnId", String.valueOf(materialReturn.getReturnId()));
				logger.debug(KeepWatchLogFormatter.buildRequestLog(materialType, "api/mix/material/return/receive/confirm", params, randomTag));
				// Both callbacks remove the relation id from ObjectCache, so a later confirmation
				// of the same return can start afterwards.
				HttpClient.postFormSync("api/mix/material/return/receive/confirm", params, new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String content) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(materialType, "api/mix/material/return/receive/confirm", headers, params, content, randomTag));
						// 移出上传中队列
						ObjectCache.remove(materialReturn.getMaterialRelationId());
						// 清理本地记录
						materialReturn.setReturnStatus(2);
						// The status is set on the in-memory record before saving, so the stored
						// copy and the object the caller holds agree.
						MaterialManager.getInstance().saveReturnWithDetails(materialReturn);
						Log.d(TAG, "confirm giveBack success");
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Headers headers, Exception e, String content) {
						logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(materialType, "api/mix/material/return/receive/confirm", headers, params, content, statusCode, randomTag));
						// 移出上传中队列
						ObjectCache.remove(materialReturn.getMaterialRelationId());
						// With no exception, the report carries the status, params and headers.
						// Otherwise it reports the response content string rather than the
						// exception.
						if (e == null) {
							// 服务器异常,上报异常
							MobclickAgent.reportError(EwinApplication.getInstance(), "post mission failed,statusCode:" + statusCode + ",params:" + params.toString() + "headers:" + headers.toString());
						} else {
							MobclickAgent.reportError(EwinApplication.getInstance(), content);
						}
						if (callback != null) {
							callback.onFailure(statusCode);
						}
					}
				});
			} else {
				Log.d(TAG, "upload image FAILED!");
				ObjectCache.remove(materialReturn.getMaterialRelationId());
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, "upload image failed"));
				if (callback != null) {
					// -1代表图片上传失败
					callback.onFailure(-1);
				}
			}
		} catch (InterruptedException e) {
			// 移出上传中队列
			ObjectCache.remove(materialReturn.getMaterialRelationId());
			// Reached when the wait on the latch is interrupted. Uploads already queued keep
			// running on the executor and may still save their pictures.
			e.printStackTrace();
			if (callback != null) {
				// -1代表图片上传失败
				callback.onFailure(-1);
			}
		} catch (Exception e) {
			// 移出上传中队列
			ObjectCache.remove(materialReturn.getMaterialRelationId());
			// 其他异常
			KeepWatchLogFormatter.buildRunErrorLog(materialType, taskName, "upload maintenance record has some exception", e);
			// 上报异常
			MobclickAgent.reportError(EwinApplication.getInstance(), e);
			// Any other exception thrown in the try block also ends with -1 once the id is
			// removed, even when image upload was not the cause.
			if (callback != null) {
				// -1代表图片上传失败
				callback.onFailure(-1);
			}
		}
		return null;
	}

	/**
	 * Adds no behavior of its own: the override only calls the base, which saves the picture after
	 * each upload attempt.
	 */
	class ReturnPictureUploader extends PictureUploadThread {

		public ReturnPictureUploader(Picture picture, CountDownLatch latch, List<String> failedPaths) {
			super(picture, latch, failedPaths);
		}

		@Override
		public void onUploadFinished(boolean success) {
			super.onUploadFinished(success);
		}

	}

	/**
	 * onFailure receives 0 for network refusal, -1 for local or upload failure, or the status code
	 * the server answered with.
	 */
	public interface ReturnConfirmListener {
		abstract void onSuccess();

		abstract void onFailure(int statusCode);
	}

}
