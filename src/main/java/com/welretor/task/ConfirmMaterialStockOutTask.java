/*
 * Confirms receipt of a material stock-out with the server on an AsyncTask background thread. A
 * network-policy check comes first, then an ObjectCache entry under the record's relation id keeps
 * a second submission of the same receipt from starting. The record's picture files still present
 * on disk are uploaded concurrently, and the task blocks on a CountDownLatch until each uploader
 * reports. The form with picture URLs and the stock-out id is posted only if the shared failure
 * list stayed empty. StockOutConfirmListener then gets onSuccess, or onFailure with 0 (network
 * refused), -1 (image or local error) or the server status code.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.dao.MaterialReceipient;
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

public class ConfirmMaterialStockOutTask extends AsyncTask<Void, Void, Void> {
	private String TAG = ConfirmMaterialStockOutTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(TAG);
	private String materialType = "Material";
	private String taskName = "ConfirmMaterialStockOutTask";
	private MaterialReceipient materialReceipient;
	private CountDownLatch latch;
	/**
	 * Uploader threads write into this list concurrently, adding a path when retries run out and
	 * removing it after success. That is why it is synchronized. An empty list is the condition
	 * for sending the confirmation.
	 */
	private List<String> failedUploads = Collections.synchronizedList(new ArrayList<String>());
	// 任务回调
	private StockOutConfirmListener callback;
	// 异步执行工作图片上传
	private ExecutorService executor;

	public ConfirmMaterialStockOutTask(MaterialReceipient materialReceipient, StockOutConfirmListener callback) {
		this.materialReceipient = materialReceipient;
		this.callback = callback;
		// A fresh cached pool per task lets all pictures of this receipt upload in parallel, each
		// on its own thread.
		this.executor = Executors.newCachedThreadPool();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return confirmStockOut(params);
	}

	protected Void confirmStockOut(Void... args) {
		boolean isOnline = NetworkUtil.isNetworkAvailable(EwinApplication.getInstance());
		// Refused with 0 when there is no network. It is also refused on mobile data when mobile
		// upload is switched off in settings; a Wi-Fi connection passes regardless of that
		// setting.
		if (!isOnline || !(EwinApplication.getSettings().isMobileNetworkUploadEnabled()
				|| NetworkUtil.isWifiConnected(EwinApplication.getInstance()))) {
			if (callback != null)
				callback.onFailure(0);
			return null;
		}
		// Both this case and an id already present in ObjectCache return silently, with no
		// callback.
		if (materialReceipient == null) {
			return null;
		}
		// 防止多次提交
		if (ObjectCache.contains(materialReceipient.getMaterialRelationId())) {
			return null;
		}
		// Marks the receipt as uploading; every exit after this point removes it again.
		ObjectCache.putObject(materialReceipient.getMaterialRelationId(), materialReceipient);

		try {
			// 上传图片
			List<Picture> picList = new ArrayList<Picture>();
			List<Picture> pictures = materialReceipient.getPictures();
			if (pictures != null && pictures.size() > 0) {
				for (Picture picture : pictures) {
					// Duplicate pictures are detected through Picture's equals. A picture whose
					// file no longer exists is not uploaded, yet it stays in the pictures list
					// used for the form.
					if (!picList.contains(picture) && new File(picture.getPath()).exists()) {
						// 防止图片重复上传
						picList.add(picture);
					}
				}

				// A latch of 0 (no files left to upload) makes await return immediately. Each
				// uploader saves its picture and then counts down once, so the URLs set by the
				// uploaders are visible after await.
				latch = new CountDownLatch(picList.size());
				Log.d(TAG, "Mission upload image size " + latch);
				String msg = "prepare to upload image,size:" + picList.size();
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, msg));
				for (Picture picture : picList) {
					StockOutPictureUploader uploader = new StockOutPictureUploader(picture, latch, failedUploads);
					executor.execute(uploader);
				}
				latch.await();
			}
			// 完成图片的上传
			if (failedUploads.size() == 0) {
				Log.d(TAG, "upload image SUCCESS!");
				String successMsg = "upload image success,size:" + picList.size();
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, successMsg));
				final String randomTag = "confirm consume,RandomTag:" + StringUtils.randomString(6);
				HttpClient.RequestParams params = new HttpClient.RequestParams();
				if (pictures != null && pictures.size() > 0) {
					// Iterates over getPictures() instead of picList, keeping each form index
					// equal to the picture's position in the record.
					for (int i = 0; i < pictures.size(); i++) {
						params.add("pictures[" + i + "].url", pictures.get(i).getUrl());
						params.add("pictures[" + i + "].thumbnailUrl", pictures.get(i).getPreviewUrl());
						params.add("pictures[" + i + "].previewUrl", pictures.get(i).getPreviewUrl());
					}
				}
				params.add("stockOutId", String.valueOf(materialReceipient.getStockOutId()));
				logger.debug(KeepWatchLogFormatter.buildRequestLog(materialType, "api/mix/material/stockout/receive/confirm", params, randomTag));
				// Each callback removes the relation id from ObjectCache first, so the same
				// receipt can be confirmed again later.
				HttpClient.postFormSync("api/mix/material/stockout/receive/confirm", params, new HttpClient.Callback() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String content) {
						logger.debug(KeepWatchLogFormatter.buildSuccessLog(materialType, "api/mix/material/stockout/receive/confirm", headers, params, content, randomTag));
						//移出上传中队列
						ObjectCache.remove(materialReceipient.getMaterialRelationId());
						//清理本地记录
						materialReceipient.setStockOutStatus(1);
						MaterialManager.getInstance().saveReceiptWithDetails(materialReceipient);
						Log.d(TAG, "confirm consume success");
						if (callback != null) {
							callback.onSuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Headers headers, Exception e, String content) {
						logger.debug(KeepWatchLogFormatter.buildFailureLogWithParams(materialType,  "api/mix/material/stockout/receive/confirm", headers, params, content, statusCode, randomTag));
						//移出上传中队列
						ObjectCache.remove(materialReceipient.getMaterialRelationId());
						// Without an exception, the report includes the status code, params and
						// headers. With one, only the response content string is reported.
						if (e == null) {
							// 服务器异常,上报异常
							MobclickAgent.reportError(EwinApplication.getInstance(),
									"post mission failed,statusCode:" + statusCode + ",params:" + params.toString() + "headers:" + headers.toString());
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
				ObjectCache.remove(materialReceipient.getMaterialRelationId());
				logger.debug(KeepWatchLogFormatter.buildRunLog(materialType, taskName, "upload image failed"));
				if (callback != null) {
					// -1代表图片上传失败
					callback.onFailure(-1);
				}
			}
		} catch (InterruptedException e) {
			// 移出上传中队列
			ObjectCache.remove(materialReceipient.getMaterialRelationId());
			// Interrupting the latch wait lands here. Uploaders already submitted keep running and
			// may still save their pictures.
			e.printStackTrace();
			if (callback != null) {
				// -1代表图片上传失败
				callback.onFailure(-1);
			}
		} catch (Exception e) {
			// 移出上传中队列
			ObjectCache.remove(materialReceipient.getMaterialRelationId());
			// 其他异常
			KeepWatchLogFormatter.buildRunErrorLog(materialType, taskName, "upload maintenance record has some exception", e);
			// 上报异常
			MobclickAgent.reportError(EwinApplication.getInstance(), e);
			// Every other exception from the try block also yields -1 after the id is cleared,
			// whatever its actual cause.
			if (callback != null) {
				// -1代表图片上传失败
				callback.onFailure(-1);
			}
		}
		return null;
	}

	/**
	 * Only delegates to the base class, whose onUploadFinished saves the picture.
	 */
	class StockOutPictureUploader extends PictureUploadThread {

		public StockOutPictureUploader(Picture picture, CountDownLatch latch, List<String> failedPaths) {
			super(picture, latch, failedPaths);
		}

		@Override
		public void onUploadFinished(boolean success) {
			super.onUploadFinished(success);
		}

	}

	/**
	 * Failure codes are 0 for network refusal, -1 for upload or local errors, and otherwise the
	 * HTTP status the server returned.
	 */
	public interface StockOutConfirmListener {
		abstract void onSuccess();

		abstract void onFailure(int statusCode);
	}

}
