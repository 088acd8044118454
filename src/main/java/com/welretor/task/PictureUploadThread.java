/*
 * Uploads one local picture and a generated preview through OssTransferClient, trying up to three
 * times. The confirm tasks' thread pools run it. On success it writes the remote object names into
 * the Picture as its url and previewUrl, which the confirm tasks then post. On final failure it
 * adds the local path to the shared failedPaths list. Either way it saves the picture through
 * onUploadFinished and then counts down the latch the submitting task waits on.
 */
package com.welretor.task;

import android.util.Log;

import com.welretor.config.StoragePaths;
import com.welretor.dao.Picture;
import com.welretor.manager.PictureManager;
import com.welretor.net.OssTransferClient;
import com.welretor.util.PathUtils;
import com.welretor.util.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.bither.util.NativeUtil;

public abstract class PictureUploadThread extends Thread {
	protected Picture picture;
	private int retryCount = 3;
	private CountDownLatch latch;
	private List<String> failedPaths;
	private String remoteDir;
	/**
	 * 512,000 bytes. A 600 KB file (614,400 bytes) is uploaded from the compressed copy, while a
	 * 400 KB file is uploaded as is.
	 */
	private final long maxUploadSize = 500 * 1024;

	public PictureUploadThread(Picture picture, CountDownLatch latch, List<String> failedPaths) {
		this.picture = picture;
		this.latch = latch;
		this.failedPaths = failedPaths;
		this.remoteDir = "img/mission/" + PathUtils.getSubFolder();
	}

	public String getRemoteDir() {
		return remoteDir;
	}

	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	@Override
	public void run() {
		Log.d("UploadPicture", StringUtils.isEmpty(picture.getPath()) ? "" : picture.getPath());
		// The random name is drawn once per run, so every retry writes to the same object names.
		String filename = randomFileName();
		// 添加前缀,作为预览图的名称
		String previewName = "preview_" + filename;
		// 原图的上传路径
		String objectName = remoteDir + filename;
		// 预览图片的上传路径
		String previewObjectName = remoteDir + previewName;
		String previewPath = StoragePaths.getThumbnailDirectory() + previewName;
		String compressedPath = StoragePaths.getThumbnailDirectory() + filename;
		boolean uploaded = false;
		// 上传失败时重试，直到重试次数用完
		while (retryCount > 0) {
			try {
				retryCount--;
				if (StringUtils.isEmpty(picture.getPath())) {
					break;
				}
				// 生成预览图片
				NativeUtil.a(URLDecoder.decode(picture.getPath(), "UTF-8"), previewPath);
				// The native call above receives the URL-decoded path, while File and the
				// uncompressed upload use the path as stored.
				File file = new File(picture.getPath());
				if (file.length() > maxUploadSize) {
					// 图片大于限制，先把这张图片压缩
					NativeUtil.b(URLDecoder.decode(picture.getPath(), "UTF-8"), compressedPath);
					// 上传压缩后的原图
					OssTransferClient.uploadFile(objectName, compressedPath);
				} else {
					OssTransferClient.uploadFile(objectName, picture.getPath());
				}
				OssTransferClient.uploadFile(previewObjectName, previewPath);
				// List.remove drops one matching entry if present and does nothing otherwise, so a
				// path that uploads is not left counted as failed.
				failedPaths.remove(picture.getPath());
				picture.setPreviewUrl(previewObjectName);
				picture.setUrl(objectName);
				uploaded = true;
				break;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block also runs after the success break, so a successful upload
				// still waits 500 ms before leaving the loop.
				if (retryCount == 0 && !uploaded) {
					// 超过重试次数，存入失败队列
					failedPaths.add(picture.getPath());
					Log.d("UploadPicture", "上传图片失败");
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Saving comes before countDown, so the waiting task sees the saved picture and its new
		// URLs once await returns.
		onUploadFinished(uploaded);
		latch.countDown();
	}

	private static String randomFileName() {
		return StringUtils.randomString(16) + ".jpg";
	}

	/**
	 * Saves the picture whether or not the upload succeeded. The subclasses in the confirm tasks
	 * only delegate to this method.
	 */
	public void onUploadFinished(boolean success) {
		// 保存结果
		PictureManager.getInstance().savePicture(this.getPicture());
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public CountDownLatch getLatch() {
		return latch;
	}

	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}

	public List<String> getFailedPaths() {
		return failedPaths;
	}

	public void setFailedPaths(List<String> failedPaths) {
		this.failedPaths = failedPaths;
	}

}
