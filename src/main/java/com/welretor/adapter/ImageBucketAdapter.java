/*
 * Shows each image bucket as a row with its name, its image count and its first image as the
 * cover. Rows are recycled through the AlbumHolder kept in the view tag, and the cover is loaded
 * from a local file path through GlideUtil.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welretor.R;
import com.welretor.bean.ImageBucket;
import com.welretor.util.GlideUtil;
import com.welretor.view.MyImageView;

import java.util.List;

public class ImageBucketAdapter extends BaseAdapter {
	private List<ImageBucket> buckets;
	protected LayoutInflater inflater;
	private Activity activity;


	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	public ImageBucketAdapter(Activity activity, List<ImageBucket> buckets) {
		this.buckets = buckets;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder;
		View view;
		ImageBucket ib = buckets.get(position);
		if (convertView == null) {
			holder = new AlbumHolder();
			view = inflater.inflate(R.layout.activity_photo_album_list_item, parent, false);
			holder.cover = (MyImageView) view.findViewById(R.id.group_image);
			holder.title = (TextView) view.findViewById(R.id.group_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlbumHolder) view.getTag();
			// A recycled row still shows the cover of the bucket it last held, so it is reset to
			// the placeholder first. A bucket with no images then keeps the placeholder instead of
			// an unrelated picture.
			holder.cover.setImageResource(R.drawable.no_local_picture);
		}

		// For a bucket named Camera with count 12, the title reads "Camera (12)".
		holder.title.setText(ib.bucketName+" ("+ib.count+")");
		if(ib.imageList != null && ib.imageList.size()>0){
			String path = "file://" + ib.imageList.get(0).imagePath;
            GlideUtil.loadImage(activity, path, holder.cover);
		}
		return view;
	}

	public static class AlbumHolder {
		public MyImageView cover;
		public TextView title;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored instead of being passed to the base class.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
