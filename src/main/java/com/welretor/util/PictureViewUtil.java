/*
 * Shows Picture lists and single pictures in grids and image views, picking each picture's source
 * from a preview URL, a full URL or a local file path. Also builds a popup window and controls
 * list date headers. The tappable grid opens ImagePagerActivity at the tapped picture, while the
 * thumbnail grid only displays.
 */
package com.welretor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welretor.activity.common.ImagePagerActivity;
import com.welretor.adapter.PictureViewGridAdapter;
import com.welretor.dao.Picture;
import com.welretor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureViewUtil
{
    public static void bindNoScrollGrid(final List<Picture> pictures, NoScrollGridView gv, final Activity activity)
    {
        // A null or empty list hides the grid with GONE, so it takes no space; otherwise the grid
        // is made visible before its adapter is set.
        if(pictures!=null && pictures.size()!=0)
        {
            gv.setVisibility(View.VISIBLE);
            List<String> pictureUrls = new ArrayList<>();
            for(Picture photo : pictures)
            {
                if(!StringUtils.isEmpty(photo.getPreviewUrl()))
                {
                    pictureUrls.add(photo.getPreviewUrl());
                }
                else if(!StringUtils.isEmpty(photo.getUrl()))
                {
                    pictureUrls.add(photo.getUrl());
                }
                else
                {
                    pictureUrls.add("file://" + photo.getPath());
                }
            }

            final PictureViewGridAdapter adapter = new PictureViewGridAdapter(activity);
            adapter.setPictures(pictureUrls);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    Bundle bundle = new Bundle();
                    // The pager gets the original Picture objects, not the URL strings built
                    // above, plus the tapped position; the cast needs pictures to really be an
                    // ArrayList.
                    bundle.putSerializable("image_beans", (ArrayList) pictures);
                    bundle.putInt("image_index", position);
                    intent.putExtras(bundle);
                    PageNavigator.startActivitySlide(activity, intent);
                }
            });
        }
        else
        {
            gv.setVisibility(View.GONE);
        }
    }

    public static void showPictureThumbs(Activity activity, List<Picture> pictures, GridView gv)
    {
        if(pictures!=null && pictures.size()!=0)
        {
            gv.setVisibility(View.VISIBLE);
            // Enabled, clickable, focusable and pressed are all turned off, so the grid only shows
            // thumbnails and ignores touches.
            gv.setEnabled(false);
            gv.setClickable(false);
            gv.setFocusable(false);
            gv.setPressed(false);
            List<String> pictureUrls = new ArrayList<>();
            for(Picture photo : pictures)
            {
                // Only preview URLs are used here, with no fallback to the full URL or local path
                // as in bindNoScrollGrid.
                pictureUrls.add(photo.getPreviewUrl());
            }

            PictureViewGridAdapter adapter = new PictureViewGridAdapter(activity);
            adapter.setPictures(pictureUrls);

            gv.setAdapter(adapter);
        }
        else
        {
            gv.setVisibility(View.GONE);
        }
    }

    public static void loadPicture(Activity activity, Picture photo, ImageView iv, int defaultImage)
    {
        if(iv==null)
        {
            return;
        }
        if(photo==null)
        {
            iv.setImageResource(defaultImage);
            return;
        }
        String url = null;
        // Priority here is the reverse of bindNoScrollGrid: a local path wins over the preview
        // URL, which wins over the full URL. Remote names are appended to a fixed base address. A
        // null image view does nothing, and a null picture shows defaultImage.
        if(!StringUtils.isEmpty(photo.getPath()))
        {
            url = "file://"+photo.getPath();
        }
        else if(!StringUtils.isEmpty(photo.getPreviewUrl()))
        {
            url = "https://pictures.example/" + photo.getPreviewUrl();
        }
        else if(!StringUtils.isEmpty(photo.getUrl()))
        {
            url = "https://pictures.example/" + photo.getUrl();
        }
        else
        {
            iv.setImageResource(defaultImage);
        }
        // url stays null in the no-source branch, so Glide is called only when a source was found.
        if(!StringUtils.isEmpty(url))
        {
            GlideUtil.loadImage(activity, url, iv);
        }
    }


    public static PopupWindow createPopupWindow(View menuView)
    {
        // 设置PopupWindow的View
        PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        popupWindow.setFocusable(true);
        // A background drawable, even an empty one, together with focusable lets the popup close
        // on outside touches and the back key on older Android releases.
        BitmapDrawable dw = new BitmapDrawable();
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
            }
        });
        return popupWindow;
    }

    /**
     * In a list, a date header is hidden when it shows the same day as previousDate; position 0
     * always shows it, and a null targetDate leaves the view unchanged.
     */
    public static void setDateText(TextView tv, Date targetDate, Date previousDate, int position)
    {
        if(targetDate!=null)
        {
            tv.setText(DateUtils.formatDateWithWeekday(targetDate.getTime()));
            if(position>0)
            {
                // When position is above 0, previousDate must be non-null. Days are compared by
                // their formatted text, so two times on the same calendar day hide the later
                // header.
                if(DateUtils.formatDateWithWeekday(previousDate.getTime()).equals(DateUtils.formatDateWithWeekday(targetDate.getTime())))
                {
                    tv.setVisibility(View.GONE);
                }
                else
                {
                    tv.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                tv.setVisibility(View.VISIBLE);
            }

        }
    }
}
