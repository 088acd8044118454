/*
 * Shows a grid of pictures from a list of strings and loads each into its cell through GlideUtil.
 * A string that contains a file scheme or starts with plain http is used as the full address. Any
 * other string is appended to a fixed base address. setPictures swaps the backing list and
 * redraws, and getCount, getItem and getView all read that list directly.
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

/**
 * Grid of pictures. It inflates a new view on every call, so convertView is never reused.
 */
public class PictureViewGridAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Starts as an empty list, so the grid shows no cells until setPictures is called.
     */
    private List<String> pictures = new ArrayList();

    public PictureViewGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return this.pictures.size();
    }

    public Object getItem(int i) {
        return this.pictures.get(i);
    }

    /**
     * Keeps the caller's list itself, without copying it.
     */
    public void setPictures(List<String> list) {
        this.pictures = list;
        notifyDataSetChanged();
    }

    public List<String> getPictures() {
        return this.pictures;
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(this.activity).inflate(R.layout.grid_picture_item, viewGroup, false);
        PictureGridHolder pictureGridHolder = new PictureGridHolder();
        pictureGridHolder.imageView = (ImageView) view.findViewById(R.id.image);
        // The tag is set but never read back, because every call inflates a fresh view.
        view.setTag(pictureGridHolder);
        // A null entry gets no image load, so its cell shows only what the layout provides.
        if (this.pictures.get(i) != null) {
            String url;
            if (this.pictures.get(i).contains("file://")) {
                url = this.pictures.get(i);
            } else if (this.pictures.get(i).startsWith("http://")) {
                url = this.pictures.get(i);
            } else {
                // A relative entry such as "a.jpg" becomes the base address followed by "a.jpg".
                url = "https://pictures.example/" + this.pictures.get(i);
            }
            GlideUtil.loadImage(this.activity, url, pictureGridHolder.imageView);
        }
        return view;
    }

    class PictureGridHolder {
        ImageView imageView;

        PictureGridHolder() {
        }
    }
}
