/*
 * Shows picture paths or web URLs in a grid, optionally followed by one add cell. setPictures
 * replaces the list and refreshes the grid. getView inflates a new cell on every call and loads
 * each image through GlideUtil.
 */
package com.welretor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welretor.R;
import com.welretor.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {
    private List<String> pictures = new ArrayList<>();
    private Activity activity;
    /**
     * When true, getCount includes one extra cell after the pictures for the add button.
     */
    private boolean addEnabled = true;

    public PictureGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes effect only when the grid next refreshes, because this method does not notify.
     */
    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
    }

    @Override
    public int getCount() {
        // the extra cell is the "add" button
        return addEnabled ? pictures.size() + 1 : pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public List<String> getPictures() {
        return pictures;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(activity).inflate(R.layout.grid_picture_item, parent, false);
        PictureHolder holder = new PictureHolder();
        holder.image = (ImageView) convertView.findViewById(R.id.image);
        convertView.setTag(holder);
        // The add cell comes right after the last picture. When it falls at position 6, which
        // means six pictures are shown, it is hidden.
        if (position == pictures.size() && addEnabled) {
            holder.image.setImageResource(R.drawable.image_add);
            if(position == 6){
                holder.image.setVisibility(View.GONE);
            }
        } else {
            String url = pictures.get(position);
            if (!pictures.get(position).startsWith("http://") && !pictures.get(position).startsWith("https://")) {
                url = "file://" + pictures.get(position);
            }
            GlideUtil.loadImage(activity, url, holder.image);
        }
        return convertView;
    }

    class PictureHolder{
        ImageView image;
    }
}
