/*
 * Shows attachments as grid cells and lets the user download or open each file. getView reloads
 * every attachment from AttachmentManager by id, then shows its name without the extension, a size
 * label inside a download hint when no local file exists, and an icon chosen by extension. When
 * openOnClick is true, a tap opens the local file or, after network checks and a confirm dialog
 * when not on Wi-Fi, calls startDownload. startDownload marks the item with status 21, records its
 * URL in downloadingPaths and hands off to downloadFile. downloadFile retries through
 * OssTransferClient and, on success, saves the path through AttachmentManager and opens the file
 * with openFile.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ServiceException;
import com.welretor.R;
import com.welretor.config.StoragePaths;
import com.welretor.dao.Attachment;
import com.welretor.manager.AttachmentManager;
import com.welretor.net.OssCallback;
import com.welretor.net.OssTransferClient;
import com.welretor.util.FileOpenUtils;
import com.welretor.util.NetworkUtil;
import com.welretor.util.StringUtils;
import com.welretor.view.CustomProgressBar;
import com.welretor.view.ToastHelper;
import com.welretor.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AttachmentAdapter extends BaseListAdapter<Attachment> {
	// 支持打开的文件格式
	private String xlsSuffix = ".xls";
	private String xlsxSuffix = ".xlsx";
	private String docSuffix = ".doc";
	private String docxSuffix = ".docx";
	private String pdfSuffix = ".pdf";
	private String pptSuffix = ".ppt";
	private String pptxSuffix = ".pptx";
	private String txtSuffix = ".txt";

	/**
	 * Divisor for the size label: a raw size above 1024 is divided by it and shown with megaUnit,
	 * otherwise it is printed as is with kiloUnit. For example 2048 gives "2.0M" and 512 gives
	 * "512KB".
	 */
	private double unitBase = 1024;
	DecimalFormat sizeFormat = new DecimalFormat("0.0");
	private String megaUnit = "M";
	private String kiloUnit = "KB";

	private Activity activity;
	private List<Attachment> attachments;

	/**
	 * URLs with a transfer in flight. startDownload refuses a second download for a URL in this
	 * set, and downloadFile removes the URL on success and on every error, before any retry.
	 */
	private Set<String> downloadingPaths = new HashSet<String>();

	/**
	 * When false, getView attaches no click listener, so the cells only display. NoticeAdapter
	 * uses this for its embedded grids.
	 */
	private boolean openOnClick = true;


	public AttachmentAdapter(List<Attachment> attachments,Activity activity) {
		super(attachments);
		this.attachments = attachments;
		this.activity = activity;
	}

	public void setOpenOnClick(Boolean openOnClick){
		this.openOnClick = openOnClick;
	}

	/**
	 * Swaps the item at position in place and refreshes so getView redraws the cell. The list
	 * passed to the constructor is changed directly.
	 */
	private void replaceAttachment(Attachment attachment,int position){
		this.attachments.remove(position);
		this.attachments.add(position, attachment);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Attachment tmpAttachment = attachments.get(position);

		// The row object is used only for its id; what is shown comes from AttachmentManager. The
		// id must be non-null and the manager must return an entry, because attachment is
		// dereferenced at once.
		final Attachment attachment = AttachmentManager.getInstance().getAttachment(tmpAttachment.getAttachmentId().longValue());

		final AttachmentViewHolder holder;
		// Child views are looked up only for a freshly inflated cell; a recycled convertView
		// carries its holder in its tag.
		if (convertView == null) {
			holder = new AttachmentViewHolder();
			convertView = LayoutInflater.from(this.activity).inflate(
					R.layout.grid_attachment_item, parent, false);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.attachment_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.attachment_name);
			holder.progressBar = (CustomProgressBar) convertView
					.findViewById(R.id.progress_bar);
			holder.topView = convertView.findViewById(R.id.top);

			holder.undownloadView = (TextView) convertView.findViewById(R.id.undownload);
			convertView.setTag(holder);
		} else {
			holder = (AttachmentViewHolder) convertView.getTag();
		}
		// name
		String name = attachment.getAttachmentName();

		// With no name, the label shows no_name and name becomes empty, so none of the suffix
		// checks below match and the unknown icon is used.
		if (StringUtils.isEmpty(name)) {
			name = "";
			holder.nameView.setText(R.string.no_name);
		} else {
			// Drops only the last extension, so "report.v2.pdf" shows as "report.v2". A name with
			// no dot is shown whole.
			int dotIndex = name.lastIndexOf(".");
			String shortName = dotIndex >= 0 ? name.substring(0, dotIndex) : name;
			holder.nameView.setText(shortName);
		}
		//size
		String size;
		long rawSize = attachment.getFileSize();
		if(rawSize > unitBase){
			size = sizeFormat.format(rawSize / unitBase) + megaUnit;
		}else{
			size = String.valueOf(rawSize) + kiloUnit;
		}

		//undownload text
		if(StringUtils.isEmpty(attachment.getPath())
				|| !(new File(attachment.getPath()).exists()) ){
			// The hint shows when there is no path or the file at it is gone, and embeds the size
			// string through the attachment_download_format resource.
			holder.undownloadView.setText(String.format(this.activity.getString(R.string.attachment_download_format), size));
			holder.undownloadView.setVisibility(View.VISIBLE);
		}else{
			holder.undownloadView.setVisibility(View.INVISIBLE);
		}


		// status: 21 表示下载中
		if (attachment.getStatus() != null
				&& attachment.getStatus().intValue() == 21) {
			// The bar is visible only while the reloaded attachment has status 21. startDownload
			// sets that status and onSuccess replaces it with 22.
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}

		// icon in center

		if (name.endsWith(xlsSuffix) || name.endsWith(xlsxSuffix)) {
			// Suffix checks run on the full name and are case-sensitive, so "A.PDF" gets the
			// unknown icon. .xlsx needs its own check because endsWith(".xls") does not match it.
			holder.iconView.setImageResource(R.drawable.excel);
		} else if (name.endsWith(docSuffix) || name.endsWith(docxSuffix)) {
			holder.iconView.setImageResource(R.drawable.doc);
		} else if (name.endsWith(pptSuffix) || name.endsWith(pptxSuffix)) {
			holder.iconView.setImageResource(R.drawable.ppt);
		} else if (name.endsWith(pdfSuffix) || name.endsWith(pdfSuffix)) {
			holder.iconView.setImageResource(R.drawable.pdf);
		} else if (name.endsWith(txtSuffix) || name.endsWith(txtSuffix)) {
			holder.iconView.setImageResource(R.drawable.txt);
		} else {
			holder.iconView.setImageResource(R.drawable.unkown);
		}

		if(openOnClick){
			// The listener captures this cell's holder, position and reloaded attachment.
			// convertView is copied to a final local so the anonymous class can pass it on to
			// startDownload.
			final View itemView = convertView;
			holder.topView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty path or a path whose file was deleted starts a download; otherwise
					// the file is opened.
					if (StringUtils.isEmpty(attachment.getPath())
							|| !(new File(attachment.getPath()).exists())) {
						// On Wi-Fi the download starts at once. On any other network only the
						// dialog's onConfirm starts it, and with no network a toast is shown.
						if (NetworkUtil.isNetworkAvailable(activity)) {
							if (NetworkUtil.isWifiConnected(activity)) {
								startDownload(holder, attachment.getUrl(), attachment, position, itemView);
							} else {
								ConfirmDialog dialog = new ConfirmDialog(
										activity,
										R.style.listview_AlertDialog_style,
										new ConfirmDialog.ConfirmListener() {
											@Override
											public void onConfirm(Object obj) {
												startDownload(holder, attachment.getUrl(), attachment, position, itemView);
											}

											@Override
											public void onCancel() {

											}
										}, activity.getString(R.string.down),
										activity.getString(R.string.cancel));
								dialog.setMessage(activity
										.getString(R.string.attachment_download_tip));
								dialog.setTitle(R.string.plz_attention);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setCancelable(true);
								dialog.show();

							}
						} else {
							ToastHelper.showResourceToastDefault(activity,
									R.string.no_network_tip);
						}

					} else {
						openFile(attachment.getPath());
					}
				}
			});
		}
		return convertView;
	}

	private void startDownload(final AttachmentViewHolder holder, final String url, final Attachment attachment,final int position, final View convertView){
		// The check is keyed by URL, so attachments that share a URL also block each other.
		if (downloadingPaths.contains(url)) {
			ToastHelper.showResourceToastDefault(activity,
					R.string.downloading);
		} else {
			final String name = attachment.getAttachmentName();
			// The target is the directory joined with the raw attachment name. A name such as
			// "../x" could resolve outside it, which the next check rejects.
			final String localFilePath = StoragePaths
					.getAttachmentDirectory() + name;
			if (!isInAttachmentDirectory(localFilePath)) {
				ToastHelper.showResourceToastDefault(activity,
						R.string.attachment_download_failed);
				return;
			}
			// status: 下载中
			attachment.setStatus(21);
			// update list
			downloadingPaths.add(url);
			// State is updated before the async call, so a second tap during the transfer gets the
			// downloading toast.
			holder.progressBar.setVisibility(View.VISIBLE);
			replaceAttachment(attachment,position);
			// download async
			Log.d("downloadFile","ddd");
			// Allows three attempts in all. downloadFile decrements first: 3 becomes 2, then 1,
			// then 0, and an error at 0 gives up.
			downloadFile(localFilePath,holder
					,url
					,attachment
					,3); //auto retry cnt = 3
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symlinks. The target must start with the
	 * base plus a separator, so a sibling such as "attachments2/x" fails, and so does the
	 * directory itself. Any IOException while resolving counts as outside.
	 */
	private boolean isInAttachmentDirectory(String path) {
		try {
			String base = new File(StoragePaths.getAttachmentDirectory()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void downloadFile(final String localFilePath,final AttachmentViewHolder holder
			, final String url
			, final Attachment attachment
			,int retry){
		// Computed before the async call so the callbacks of this attempt see the count left for
		// the next one.
		final int retryCnt = retry - 1;
		OssTransferClient.asyncDownloadFile(url,
				localFilePath,
				new OssCallback() {
					@Override
					public void onProgress(String objectKey, long progress, long total) {
						// Converts bytes to a 0–100 value, multiplying before dividing to keep
						// precision: 512 of 2048 gives 51200 / 2048 = 25.
						holder.progressBar
								.setProgress((int) (progress * 100L / total));
					}

					@Override
					public void onError(String objectKey,ServiceException e) {
						//delete the file not completly downloaded.
						MobclickAgent.reportError(activity, e);
						// A failed attempt deletes any partial file, so the next attempt and later
						// getView calls see the attachment as not downloaded.
						if (!StringUtils.isEmpty(localFilePath)) {
							File file = new File(localFilePath);
							if (file.exists()) {
								file.delete();
							}
						}

						downloadingPaths.remove(url);
						// This recursion is the retry loop; each nested call gets its own callback
						// and its own count.
						if(retryCnt > 0){
							downloadFile(localFilePath,holder
									,url
									,attachment
									,retryCnt);
						}else{
							//set attachment download failed
							ToastHelper
									.showResourceToastDefault(
											activity,
											R.string.attachment_download_failed);
							// After the last failure only the bar is hidden. The download hint
							// stays because no file is left at the path.
							holder.progressBar.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onSuccess(String objectKey, String localFilePath) {
						// not downloading now
						downloadingPaths.remove(url);

						// status: 下载完成
						attachment
								.setStatus(22);
						// save the path to attachment
						attachment.setPath(localFilePath);
						// Persisting matters because getView reloads each attachment by id, so
						// later redraws see the saved path and status 22.
						AttachmentManager.getInstance().saveAttachment(
								attachment);


						// update progress bar
						ToastHelper
								.showResourceToastDefault(
										activity,
										R.string.attachment_download_success);
						holder.progressBar
								.setVisibility(View.INVISIBLE);
						holder.undownloadView.setVisibility(View.INVISIBLE);
						// Opening right away means a tap on an undownloaded item ends with the
						// file shown.
						openFile(localFilePath);
					}
				});
	}

	/**
	 * Picks an Intent builder from FileOpenUtils by extension and falls back to createIntent(path,
	 * false) for text and any other type. Every exception is printed. Only
	 * ActivityNotFoundException, raised when no app handles the intent, is also logged and shown
	 * as a toast.
	 */
	private void openFile(String path) {

		try {
			
			Intent intent = null;
			
			if (path.endsWith(xlsSuffix) || path.endsWith(xlsxSuffix)) {
				intent = FileOpenUtils.getExcelIntent(path);
			} else if (path.endsWith(docSuffix) || path.endsWith(docxSuffix)) {
				intent = FileOpenUtils.getDocIntent(path);
			} else if (path.endsWith(pptSuffix) || path.endsWith(pptxSuffix)) {
				intent = FileOpenUtils.getPptIntent(path);
			} else if (path.endsWith(pdfSuffix) || path.endsWith(pdfSuffix)) {
				intent = FileOpenUtils.getPdfIntent(path);
			} else if (path.endsWith(txtSuffix) || path.endsWith(txtSuffix)) {
				intent = FileOpenUtils.createIntent(path, false);
			} else {
				intent = FileOpenUtils.createIntent(path, false);
			}
			activity.startActivity(intent);
		} catch (Exception e) { 
			e.printStackTrace();
			if(e instanceof ActivityNotFoundException){
				Logger.getLogger("Notice").debug("can not open file:"+path);
				ToastHelper.showResourceToastDefault(activity, R.string.open_attachment_failed);
			}
			
		}
	}

	/**
	 * Child views of one grid cell, kept in the cell's tag so recycled cells skip findViewById.
	 */
	public class AttachmentViewHolder {
		ImageView iconView;
		TextView nameView;
		CustomProgressBar progressBar;
		View topView;
		//未下载的文字
		TextView undownloadView;
	}
}
