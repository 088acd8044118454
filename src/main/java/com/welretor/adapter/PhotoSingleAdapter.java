/*
 * Shows a grid whose first cell is a camera tile and whose other cells are local images. Every
 * image view gets the one click listener given to the constructor. Each image view carries its
 * file path as its content description, which is the only per-photo data on the view that listener
 * receives. Cell size comes from screen density by the same rule as in PhotoGridAdapter.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welretor.R;
import com.welretor.bean.ImageItem;
import com.welretor.util.GlideUtil;
import com.welretor.view.MyImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个是显示图片列表时用的适配器
 */
public class PhotoSingleAdapter extends BaseAdapter {

    protected LayoutInflater inflater;

    private View.OnClickListener clickListener;

    private Activity activity;

    private List<ImageItem> images;

    private Map<Integer, Boolean> checkedStates = new LinkedHashMap<>();

    private float density = 0;

    private int itemSize = 0;

    private int baseItemSize = 113;

    public PhotoSingleAdapter(Activity activity, List<ImageItem> list, View.OnClickListener listener) {
        images = list;
        inflater = LayoutInflater.from(activity);
        clickListener = listener;
        this.activity = activity;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // 2.5 is raised to 3, and only the integer part multiplies 113: a density of 3 gives 339
        // px, and 1.5 gives 113 px.
        if (density == 2.5f) {
            density = 3f;
        }
        itemSize = baseItemSize * (int)density;
    }

    public void setImages(List<ImageItem> list) {
        this.images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one for the camera tile at position 0. getView reads images at position minus one.
        return images.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoSingleViewHolder viewHolder = null;
        // Any exception during binding is caught and printed, and whatever convertView holds at
        // that point is returned.
        try{
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_show_photo_single_item, parent, false);
                viewHolder = new PhotoSingleViewHolder();
                viewHolder.imageView = (MyImageView) convertView.findViewById(R.id.child_image);
                viewHolder.cameraLayout = (RelativeLayout) convertView.findViewById(R.id.camera);
                viewHolder.imageView.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
                viewHolder.cameraLayout.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PhotoSingleViewHolder) convertView.getTag();
                // Shows the placeholder first, so a reused cell does not show the previous photo
                // while Glide loads the new one.
                viewHolder.imageView.setImageResource(R.drawable.no_local_picture);
            }
            // Cells after the first map to images[position - 1], so position 1 shows the first
            // image.
            if (position > 0) {
                final ImageItem imageItem = images.get(position - 1);
                viewHolder.cameraLayout.setVisibility(View.GONE);
                viewHolder.imageView.setOnClickListener(clickListener);
                viewHolder.imageView.setContentDescription(imageItem.imagePath);
                GlideUtil.loadImage(activity, "file://" + imageItem.imagePath, viewHolder.imageView);
            }else{
                viewHolder.cameraLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Ignores a null observer, because Android's Observable throws on null.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public static class PhotoSingleViewHolder{
        public MyImageView imageView;
        public RelativeLayout cameraLayout;
    }

}
