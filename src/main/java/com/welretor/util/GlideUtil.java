/*
 * Loads an image from a URL into an ImageView with Glide, tied to the activity, in four variants
 * that differ only in whether a RequestListener is attached and whether placeholder and error
 * drawables come from the caller or default to the loading and load-failed icons.
 */
package com.welretor.util;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.welretor.R;

public class GlideUtil {

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        Glide.with(activity).load(url)
                .placeholder(R.drawable.icon_image_loading)
                .error(R.drawable.icon_image_load_failed)
                .into(imageView);
    }

    /**
     * placeholder and error are drawable resource ids.
     */
    public static void loadImageWithPlaceholder(Activity activity, String url, ImageView imageView,
                                                int placeholder, int error) {
        Glide.with(activity).load(url)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    /**
     * The listener receives Glide's callbacks for this one request.
     */
    public static void loadImageWithListener(Activity activity, String url, ImageView imageView,
                                                RequestListener<String, GlideDrawable> listener) {
        Glide.with(activity).load(url)
                .listener(listener)
                .placeholder(R.drawable.icon_image_loading)
                .error(R.drawable.icon_image_load_failed)
                .into(imageView);
    }

    public static void loadImageWithListenerAndPlaceholder(Activity activity, String url, ImageView imageView,
                                             RequestListener<String, GlideDrawable> listener,int placeholder, int error) {
        Glide.with(activity).load(url)
                .listener(listener)
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }
}
