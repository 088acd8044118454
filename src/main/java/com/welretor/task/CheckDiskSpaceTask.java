/*
 * Runs on an AsyncTask background thread. When external storage is mounted, it logs total and free
 * space, using formatSize for the sizes. It then deletes the current user's temp directory under
 * the app directory. The background method sets startTime and onPostExecute logs the elapsed time,
 * so that field is shared across the two threads. deleteOldLogs is a separate helper that trims a
 * directory to its last 20 listed entries.
 */
package com.welretor.task;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.welretor.EwinApplication;
import com.welretor.config.StoragePaths;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class CheckDiskSpaceTask extends AsyncTask<Void, Void, Void> {
	/** LOG */
	final String TAG = CheckDiskSpaceTask.class.getSimpleName();
	private Logger logger = Logger.getLogger(TAG);

	private long startTime, endTime;

	@Override
	protected Void doInBackground(Void... params) {
		return checkDiskSpace(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		logElapsedTime(result);
	}

	protected Void checkDiskSpace(Void... params) {
		startTime = System.currentTimeMillis();
		Log.d("**task**", "--------检查本地磁盘容量-----[开始]----");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Block size and counts are held as long so the products below do not overflow int.
			// For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes,
			// which formatSize reports as 3,906 MB.
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long freeBlocks = stat.getAvailableBlocks();
			String[] total = formatSize(totalBlocks * blockSize);
			String[] free = formatSize(freeBlocks * blockSize);

			String info = "SD卡中空间总共有：" + total[0] + total[1] + "\n";
			info += "剩余空间大小：" + free[0] + free[1];
			Log.d(TAG, info);

			String tempPath = StoragePaths.getAppDirectory() + EwinApplication.getUserAccount() + "/temp/";
			File file = new File(tempPath);
			// Only direct children are deleted. A child directory that still holds files is not
			// removed, and then the temp directory itself stays too.
			if (file.exists()) {
				// 先删除
				Log.d(TAG, "delete temp file");
				// File.delete removes only an empty directory, so the files go first.
				File[] tempFiles = file.listFiles();
				for (int i = 0; tempFiles != null && i < tempFiles.length; i++) {
					tempFiles[i].delete();
				}
				file.delete();
			}
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			Log.d(TAG, "未检测到内存设备");
		}
		return null;
	}

	/**
	 * 格式化文件大小
	 */
	public String[] formatSize(long size) {
		String suffix = "";
		// Divides at most twice with integer division, so fractions are dropped and anything above
		// 1024 MB stays in MB. For example, 1536 bytes gives 1 KB, 5,242,880 bytes gives 5 MB, and
		// exactly 1024 bytes keeps an empty suffix.
		if (size > 1024) {
			suffix = "KB";
			size = size / 1024;
			if (size > 1024) {
				suffix = "MB";
				size = size / 1024;
			}
		}
		DecimalFormat formatter = new DecimalFormat();
		formatter.setGroupingSize(3);
		String[] resultBuffer = new String[3];
		resultBuffer[0] = formatter.format(size);
		resultBuffer[1] = suffix;
		return resultBuffer;
	}

	protected void logElapsedTime(Void result) {
		endTime = System.currentTimeMillis();
		Log.d("**task**", "--------检查本地磁盘容量-----[结束]----消耗时间：" + (endTime - startTime));
		logger.debug("--------检查本地磁盘容量-----[结束]----消耗时间：" + (endTime - startTime));
	}

	public void deleteOldLogs(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[] aFiles = file.listFiles();
			// 如果文件个数大于20，删除列表前面多出的文件
			if (aFiles != null && aFiles.length > 20) {
				Log.d(TAG, "delete logs,leave 20 last");
				// With 25 entries, the first 5 in the order listFiles returns are deleted. That
				// order is whatever the file system reports.
				for (int i = 0; i < aFiles.length - 20; i++) {
					aFiles[i].delete();
				}
			}
		}
	}

}
